#!/bin/bash
# Does for Maven what the Android Gradle plugin would: unpacks the AARs that the build depends on,
# puts their classes on the class path, links the app's and the libraries' resources with aapt
# (R classes and target/resources.ap_), and points Robolectric at the manifest and resources.
# Usage: android-resources.sh <target dir>   (run by Maven in generate-sources)
set -euo pipefail
target=$(cd "$1" && pwd)
base=$(cd "$target/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install aapt" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework is missing: apt-get install android-framework-res" >&2; exit 1; }

unpack() {   # unpack <aar> <classes dir>
  local aar=$1 classes=$2 dir="$target/aar/x/$(basename "$1" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  fi
  mkdir -p "$classes"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x "META-INF/*" 2>/dev/null || true
  done
  echo "$dir"
}

res_args=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aar/main/*.aar; do
  dir=$(unpack "$aar" "$target/classes")
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && packages+=("$pkg")
done
for aar in "$target"/aar/test/*.aar; do
  [ -f "$target/aar/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes" >/dev/null
done

mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
PROPS
