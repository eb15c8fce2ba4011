/*
 * Maps one MTSStory row onto the Story2 model. Each getter and setter reads or writes a column of
 * the row held in proxyState, using column indexes that the nested a_2 looks up once per schema.
 * M_ fills proxyState and columnInfo from the context returned by BaseRealm.f.get(). newInstance
 * and copyOrUpdate load that context right before new aa(), so the context must be set whenever a
 * proxy is built. copyOrUpdate, copy and update bring a Story2 into the realm through
 * OsObjectBuilder, while insert writes columns with native Table calls and returns a row index.
 * copyOrUpdate (when update is set) and insert find existing rows by storyId, and every path
 * shares a cache keyed by the source object so that sender links and cycles resolve to rows
 * already written.
 */
package io.realm;

import app.model.Story2;
import app.model.User;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Overrides Story2's accessors so each one goes through proxyState to the stored row instead of
 * holding values itself. Through RealmObjectProxy, L_ exposes that state, which other code reads
 * to get this object's realm and row index.
 */
public class aa extends Story2
    implements RealmObjectProxy, ab {

    /**
     * Holds one column index per MTSStory field plus maxColumnIndex, resolved against a given
     * OsSchemaInfo. One instance is stored in columnInfo and read by every accessor, so each
     * column lookup by name happens once and not on every access.
     */
    static final class a_2 extends ColumnInfo {
        long storyIdIndex;
        long storyBodyIndex;
        long seenByIndex;
        long receiversIndex;
        long mediaTextIndex;
        long storyUrlIndex;
        long storyThumbnailIndex;
        long storyTextFontIndex;
        long storyTextBackgroundColorIndex;
        long md5CheckSumIndex;
        long sentIndex;
        long deliveredIndex;
        long seenIndex;
        long uploadedIndex;
        long uploadedFailedIndex;
        long downloadedIndex;
        long creationDateIndex;
        long deliveredDateIndex;
        long seenDateIndex;
        long sentDateIndex;
        long storyTypeIndex;
        long senderIndex;
        /**
         * Passed to OsObjectBuilder in copy and update as the column bound. It is taken from
         * objectSchemaInfo.b() rather than counted from the fields above, so it follows the schema
         * that was opened.
         */
        long maxColumnIndex;

        a_2(OsSchemaInfo schemaInfo) {
            // 22 matches the number of index fields resolved below and the count given to the
            // schema builder in createExpectedObjectSchema. Adding or removing a field means
            // changing the declaration, this lookup list, the copy method below and that builder
            // together.
            super(22);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.a("MTSStory");
            // Each lookup passes the same name in both positions. That name must equal the string
            // registered for the column in createExpectedObjectSchema, since both describe the
            // same MTSStory class; a mismatch would leave this index pointing at the wrong column
            // or none.
            this.storyIdIndex = a("storyId", "storyId", objectSchemaInfo);
            this.storyBodyIndex = a("storyBody", "storyBody", objectSchemaInfo);
            this.seenByIndex = a("seenBy", "seenBy", objectSchemaInfo);
            this.receiversIndex = a("receivers", "receivers", objectSchemaInfo);
            this.mediaTextIndex = a("mediaText", "mediaText", objectSchemaInfo);
            this.storyUrlIndex = a("storyUrl", "storyUrl", objectSchemaInfo);
            this.storyThumbnailIndex = a("storyThumbnail", "storyThumbnail", objectSchemaInfo);
            this.storyTextFontIndex = a("storyTextFont", "storyTextFont", objectSchemaInfo);
            this.storyTextBackgroundColorIndex = a("storyTextBackgroundColor", "storyTextBackgroundColor", objectSchemaInfo);
            this.md5CheckSumIndex = a("md5CheckSum", "md5CheckSum", objectSchemaInfo);
            this.sentIndex = a("sent", "sent", objectSchemaInfo);
            this.deliveredIndex = a("delivered", "delivered", objectSchemaInfo);
            this.seenIndex = a("seen", "seen", objectSchemaInfo);
            this.uploadedIndex = a("uploaded", "uploaded", objectSchemaInfo);
            this.uploadedFailedIndex = a("uploadedFailed", "uploadedFailed", objectSchemaInfo);
            this.downloadedIndex = a("downloaded", "downloaded", objectSchemaInfo);
            this.creationDateIndex = a("creationDate", "creationDate", objectSchemaInfo);
            this.deliveredDateIndex = a("deliveredDate", "deliveredDate", objectSchemaInfo);
            this.seenDateIndex = a("seenDate", "seenDate", objectSchemaInfo);
            this.sentDateIndex = a("sentDate", "sentDate", objectSchemaInfo);
            this.storyTypeIndex = a("storyType", "storyType", objectSchemaInfo);
            this.senderIndex = a("sender", "sender", objectSchemaInfo);
            this.maxColumnIndex = objectSchemaInfo.b();
        }

        @Override
        protected final void a(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final a_2 src = (a_2) rawSrc;
            final a_2 dst = (a_2) rawDst;
            dst.storyIdIndex = src.storyIdIndex;
            dst.storyBodyIndex = src.storyBodyIndex;
            dst.seenByIndex = src.seenByIndex;
            dst.receiversIndex = src.receiversIndex;
            dst.mediaTextIndex = src.mediaTextIndex;
            dst.storyUrlIndex = src.storyUrlIndex;
            dst.storyThumbnailIndex = src.storyThumbnailIndex;
            dst.storyTextFontIndex = src.storyTextFontIndex;
            dst.storyTextBackgroundColorIndex = src.storyTextBackgroundColorIndex;
            dst.md5CheckSumIndex = src.md5CheckSumIndex;
            dst.sentIndex = src.sentIndex;
            dst.deliveredIndex = src.deliveredIndex;
            dst.seenIndex = src.seenIndex;
            dst.uploadedIndex = src.uploadedIndex;
            dst.uploadedFailedIndex = src.uploadedFailedIndex;
            dst.downloadedIndex = src.downloadedIndex;
            dst.creationDateIndex = src.creationDateIndex;
            dst.deliveredDateIndex = src.deliveredDateIndex;
            dst.seenDateIndex = src.seenDateIndex;
            dst.sentDateIndex = src.sentDateIndex;
            dst.storyTypeIndex = src.storyTypeIndex;
            dst.senderIndex = src.senderIndex;
            dst.maxColumnIndex = src.maxColumnIndex;
        }
    }

    /**
     * Set only by M_, from the context's c() cast to a_2. Until then it is null, so any accessor
     * called before M_ fails when it reads an index from it.
     */
    private a_2 columnInfo;
    /**
     * Null until M_ runs. Afterwards a() gives the realm, which setSender2 casts to Realm, and b()
     * gives the Row that every accessor reads or writes. The setters also consult e(), c() and
     * d().
     */
    private ProxyState<Story2> proxyState;

    aa() {
        // proxyState is dereferenced here at once, so M_ must already have filled it by the time
        // this constructor body runs. newInstance and copyOrUpdate make that possible by loading
        // the context just before they call new aa().
        proxyState.f();
    }

    @Override
    public void M_() {
        if (proxyState != null) {
            return;
        }
        // The context is only loaded between the caller's realmThreadState.a(...) and its
        // realmThreadState.f(). This read therefore has to happen inside that span, which is why
        // the callers call f() only after the proxy exists.
        final BaseRealm.RealmObjectContext realmThreadState = BaseRealm.f.get();
        columnInfo = (a_2)realmThreadState.c();
        proxyState = new ProxyState<Story2>(this);
        proxyState.a(realmThreadState.a());
        proxyState.a(realmThreadState.b());
        proxyState.a(realmThreadState.d());
        proxyState.a(realmThreadState.e());
    }


    @Override
    public String getStoryId2() {
        // Each getter calls proxyState.a().e() before reading the column through proxyState.b(),
        // so a change to that call affects every read. storyId has no setter here. copyOrUpdate
        // and insert use its column as the key to find a row, while copy and update write it
        // through OsObjectBuilder. The result may be null, which those lookups handle separately.
        proxyState.a().e();
        return proxyState.b().getString(columnInfo.storyIdIndex);
    }

    @Override
    public String getStoryBody2() {
        proxyState.a().e();
        return proxyState.b().getString(columnInfo.storyBodyIndex);
    }

    @Override
    public void setStoryBody2(String value) {
        // String setters take one of two routes. When proxyState.e() is true, the value goes to
        // the row's Table by row index with a trailing true argument, and is dropped without error
        // if proxyState.c() is false. Otherwise the same check as the getters runs and the Row is
        // written directly. In both routes a null clears the column, as the schema's false final
        // flag on String columns allows.
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            final Row row = proxyState.b();
            if (value == null) {
                row.getTable().a(columnInfo.storyBodyIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.storyBodyIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.a().e();
            if (value == null) {
                proxyState.b().setNull(columnInfo.storyBodyIndex);
            } else {
                proxyState.b().setString(columnInfo.storyBodyIndex, value);
            }
        }
    }

    @Override
    public String getSeenBy() {
        // Returns null when the column holds no value. toString and insert handle that case
        // separately from an empty string.
        proxyState.a().e();
        return proxyState.b().getString(columnInfo.seenByIndex);
    }

    @Override
    public void setSeenBy(String value) {
        // Same two routes as setStoryBody2. In the first route the value is also discarded when
        // proxyState.c() is false, so nothing is written and the caller gets no signal.
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            final Row row = proxyState.b();
            if (value == null) {
                row.getTable().a(columnInfo.seenByIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.seenByIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.a().e();
            if (value == null) {
                proxyState.b().setNull(columnInfo.seenByIndex);
            } else {
                proxyState.b().setString(columnInfo.seenByIndex, value);
            }
        }
    }

    @Override
    public String getReceivers() {
        proxyState.a().e();
        return proxyState.b().getString(columnInfo.receiversIndex);
    }

    @Override
    public void setReceivers(String value) {
        // A null here clears receivers in either route. An empty string is stored as a value and
        // is not treated like null.
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            final Row row = proxyState.b();
            if (value == null) {
                row.getTable().a(columnInfo.receiversIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.receiversIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.a().e();
            if (value == null) {
                proxyState.b().setNull(columnInfo.receiversIndex);
            } else {
                proxyState.b().setString(columnInfo.receiversIndex, value);
            }
        }
    }

    @Override
    public String getMediaText2() {
        proxyState.a().e();
        return proxyState.b().getString(columnInfo.mediaTextIndex);
    }

    @Override
    public void setMediaText2(String value) {
        // In the proxyState.e() route the row index comes from the Row held by proxyState, so the
        // write lands on the same row that getMediaText2 reads.
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            final Row row = proxyState.b();
            if (value == null) {
                row.getTable().a(columnInfo.mediaTextIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.mediaTextIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.a().e();
            if (value == null) {
                proxyState.b().setNull(columnInfo.mediaTextIndex);
            } else {
                proxyState.b().setString(columnInfo.mediaTextIndex, value);
            }
        }
    }

    @Override
    public String getStoryUrl2() {
        proxyState.a().e();
        return proxyState.b().getString(columnInfo.storyUrlIndex);
    }

    @Override
    public void setStoryUrl2(String value) {
        // Follows the same null handling as the other String setters: null goes through setNull or
        // the three-argument Table call, and any other string goes through setString or the
        // four-argument call.
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            final Row row = proxyState.b();
            if (value == null) {
                row.getTable().a(columnInfo.storyUrlIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.storyUrlIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.a().e();
            if (value == null) {
                proxyState.b().setNull(columnInfo.storyUrlIndex);
            } else {
                proxyState.b().setString(columnInfo.storyUrlIndex, value);
            }
        }
    }

    @Override
    public String getStoryThumbnail() {
        proxyState.a().e();
        return proxyState.b().getString(columnInfo.storyThumbnailIndex);
    }

    @Override
    public void setStoryThumbnail(String value) {
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            final Row row = proxyState.b();
            if (value == null) {
                row.getTable().a(columnInfo.storyThumbnailIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.storyThumbnailIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.a().e();
            if (value == null) {
                proxyState.b().setNull(columnInfo.storyThumbnailIndex);
            } else {
                proxyState.b().setString(columnInfo.storyThumbnailIndex, value);
            }
        }
    }

    @Override
    public String getStoryTextFont() {
        proxyState.a().e();
        return proxyState.b().getString(columnInfo.storyTextFontIndex);
    }

    @Override
    public void setStoryTextFont(String value) {
        // Same pattern as setStoryBody2. The check proxyState.a().e() runs only in the direct
        // route, because the first route returns or writes without it.
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            final Row row = proxyState.b();
            if (value == null) {
                row.getTable().a(columnInfo.storyTextFontIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.storyTextFontIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.a().e();
            if (value == null) {
                proxyState.b().setNull(columnInfo.storyTextFontIndex);
            } else {
                proxyState.b().setString(columnInfo.storyTextFontIndex, value);
            }
        }
    }

    @Override
    public String getStoryTextBackgroundColor() {
        proxyState.a().e();
        return proxyState.b().getString(columnInfo.storyTextBackgroundColorIndex);
    }

    @Override
    public void setStoryTextBackgroundColor(String value) {
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            final Row row = proxyState.b();
            if (value == null) {
                row.getTable().a(columnInfo.storyTextBackgroundColorIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.storyTextBackgroundColorIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.a().e();
            if (value == null) {
                proxyState.b().setNull(columnInfo.storyTextBackgroundColorIndex);
            } else {
                proxyState.b().setString(columnInfo.storyTextBackgroundColorIndex, value);
            }
        }
    }

    @Override
    public String getMd5CheckSum() {
        proxyState.a().e();
        return proxyState.b().getString(columnInfo.md5CheckSumIndex);
    }

    @Override
    public void setMd5CheckSum(String value) {
        // md5CheckSum is stored as an ordinary nullable string. No format or length check is
        // applied before the write.
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            final Row row = proxyState.b();
            if (value == null) {
                row.getTable().a(columnInfo.md5CheckSumIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.md5CheckSumIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.a().e();
            if (value == null) {
                proxyState.b().setNull(columnInfo.md5CheckSumIndex);
            } else {
                proxyState.b().setString(columnInfo.md5CheckSumIndex, value);
            }
        }
    }

    @Override
    public boolean getSent() {
        proxyState.a().e();
        // Primitive getters read directly with no null case. The matching schema columns are
        // registered with a true final flag, unlike the String columns.
        return proxyState.b().getBoolean(columnInfo.sentIndex);
    }

    @Override
    public void setSent2(boolean value) {
        // Boolean and long setters have no null branch because the values are primitives.
        // Otherwise they follow the same two routes as the String setters, including the silent
        // drop when proxyState.c() is false.
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            final Row row = proxyState.b();
            row.getTable().a(columnInfo.sentIndex, row.getIndex(), value, true);
        } else {
            proxyState.a().e();
            proxyState.b().setBoolean(columnInfo.sentIndex, value);
        }
    }

    @Override
    public boolean getDelivered() {
        proxyState.a().e();
        return proxyState.b().getBoolean(columnInfo.deliveredIndex);
    }

    @Override
    public void setDelivered(boolean value) {
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            final Row row = proxyState.b();
            row.getTable().a(columnInfo.deliveredIndex, row.getIndex(), value, true);
        } else {
            proxyState.a().e();
            proxyState.b().setBoolean(columnInfo.deliveredIndex, value);
        }
    }

    @Override
    public boolean getSeen() {
        proxyState.a().e();
        return proxyState.b().getBoolean(columnInfo.seenIndex);
    }

    @Override
    public void setSeen2(boolean value) {
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            final Row row = proxyState.b();
            row.getTable().a(columnInfo.seenIndex, row.getIndex(), value, true);
        } else {
            proxyState.a().e();
            proxyState.b().setBoolean(columnInfo.seenIndex, value);
        }
    }

    @Override
    public boolean getUploaded2() {
        proxyState.a().e();
        return proxyState.b().getBoolean(columnInfo.uploadedIndex);
    }

    @Override
    public void setUploaded2(boolean value) {
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            final Row row = proxyState.b();
            row.getTable().a(columnInfo.uploadedIndex, row.getIndex(), value, true);
        } else {
            proxyState.a().e();
            proxyState.b().setBoolean(columnInfo.uploadedIndex, value);
        }
    }

    @Override
    public boolean getUploadedFailed() {
        proxyState.a().e();
        return proxyState.b().getBoolean(columnInfo.uploadedFailedIndex);
    }

    @Override
    public void setUploadedFailed(boolean value) {
        // Writes uploadedFailed independently of uploaded. Nothing here keeps the two flags
        // consistent with each other.
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            final Row row = proxyState.b();
            row.getTable().a(columnInfo.uploadedFailedIndex, row.getIndex(), value, true);
        } else {
            proxyState.a().e();
            proxyState.b().setBoolean(columnInfo.uploadedFailedIndex, value);
        }
    }

    @Override
    public boolean getDownloaded() {
        proxyState.a().e();
        return proxyState.b().getBoolean(columnInfo.downloadedIndex);
    }

    @Override
    public void setDownloaded(boolean value) {
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            final Row row = proxyState.b();
            row.getTable().a(columnInfo.downloadedIndex, row.getIndex(), value, true);
        } else {
            proxyState.a().e();
            proxyState.b().setBoolean(columnInfo.downloadedIndex, value);
        }
    }

    @Override
    public long getCreationDate2() {
        proxyState.a().e();
        // The column is an INTEGER column read as a long. No unit or conversion is applied here,
        // so the value comes back exactly as stored.
        return proxyState.b().getLong(columnInfo.creationDateIndex);
    }

    @Override
    public void setCreationDate2(long value) {
        // Same two-route write as the boolean setters, with setLong in the direct route.
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            final Row row = proxyState.b();
            row.getTable().a(columnInfo.creationDateIndex, row.getIndex(), value, true);
        } else {
            proxyState.a().e();
            proxyState.b().setLong(columnInfo.creationDateIndex, value);
        }
    }

    @Override
    public long getDeliveredDate() {
        proxyState.a().e();
        return proxyState.b().getLong(columnInfo.deliveredDateIndex);
    }

    @Override
    public void setDeliveredDate(long value) {
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            final Row row = proxyState.b();
            row.getTable().a(columnInfo.deliveredDateIndex, row.getIndex(), value, true);
        } else {
            proxyState.a().e();
            proxyState.b().setLong(columnInfo.deliveredDateIndex, value);
        }
    }

    @Override
    public long getSeenDate() {
        proxyState.a().e();
        return proxyState.b().getLong(columnInfo.seenDateIndex);
    }

    @Override
    public void setSeenDate(long value) {
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            final Row row = proxyState.b();
            row.getTable().a(columnInfo.seenDateIndex, row.getIndex(), value, true);
        } else {
            proxyState.a().e();
            proxyState.b().setLong(columnInfo.seenDateIndex, value);
        }
    }

    @Override
    public long getSentDate() {
        proxyState.a().e();
        return proxyState.b().getLong(columnInfo.sentDateIndex);
    }

    @Override
    public void setSentDate(long value) {
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            final Row row = proxyState.b();
            row.getTable().a(columnInfo.sentDateIndex, row.getIndex(), value, true);
        } else {
            proxyState.a().e();
            proxyState.b().setLong(columnInfo.sentDateIndex, value);
        }
    }

    @Override
    public int getStoryType2() {
        proxyState.a().e();
        // (int) keeps only the low 32 bits of the stored long. A stored 7 reads back as 7, but
        // 4294967297 (2^32 + 1) would read back as 1. setStoryType2 only stores int values, so
        // values written through this class round-trip unchanged.
        return (int) proxyState.b().getLong(columnInfo.storyTypeIndex);
    }

    @Override
    public void setStoryType2(int value) {
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            final Row row = proxyState.b();
            // The int is widened to long for the Table call, and the direct route uses setLong for
            // the same reason. Negative values keep their sign.
            row.getTable().a(columnInfo.storyTypeIndex, row.getIndex(), value, true);
        } else {
            proxyState.a().e();
            proxyState.b().setLong(columnInfo.storyTypeIndex, value);
        }
    }

    @Override
    public User getSender2() {
        proxyState.a().e();
        // A null link returns null before any lookup. Otherwise the link's target row index is
        // passed with User.class to the realm's a(...), together with the same false flag and
        // empty list that newInstance places in the context.
        if (proxyState.b().isNullLink(columnInfo.senderIndex)) {
            return null;
        }
        return proxyState.a().a(User.class, proxyState.b().getLink(columnInfo.senderIndex), false, Collections.<String>emptyList());
    }

    @Override
    public void setSender2(User value) {
        // In the proxyState.e() route the link is left alone when proxyState.c() is false, or when
        // "sender" is among the names held by proxyState.d(). In both cases the method returns
        // before any conversion or write.
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            if (proxyState.d().contains("sender")) {
                return;
            }
            // A User that does not pass RealmObject.c is first run through realm.a with no import
            // flags. The returned object replaces value, so the row index read below comes from
            // that object's own proxy state.
            if (value != null && !RealmObject.c(value)) {
                final Realm realm = (Realm) proxyState.a();
                value = realm.a((User) value, new ImportFlag[0]);
            }

            final Row row = proxyState.b();
            if (value == null) {
                row.nullifyLink(columnInfo.senderIndex);
            } else {
                proxyState.a(value);
                // The target row index is read through value's L_(), so value must be a
                // RealmObjectProxy at this point. proxyState.a(value) is called before the link is
                // written.
                row.getTable().b(columnInfo.senderIndex, row.getIndex(), ((RealmObjectProxy) value).L_().b().getIndex(), true);
            }
        } else {
            // In the direct route value is not converted, and it is cast to RealmObjectProxy
            // below. A User passed here must therefore already be a proxy with its own row.
            proxyState.a().e();
            if (value == null) {
                proxyState.b().nullifyLink(columnInfo.senderIndex);
                // Returning right after clearing the link keeps the null value away from the cast
                // and the L_() call below.
                return;
            }

            proxyState.a(value);
            proxyState.b().setLink(columnInfo.senderIndex, ((RealmObjectProxy) value).L_().b().getIndex());
        }
    }

    /**
     * Returns the single OsObjectSchemaInfo built when the class is initialized. Every call gives
     * back the same instance rather than building a new one.
     */
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return schemaInfo;
    }

    private static OsObjectSchemaInfo createExpectedObjectSchema() {
        // "MTSStory" must match the name a_2 looks up, and 22 must match the number of columns
        // added below.
        final OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("MTSStory", 22, 0);
        // storyId is the only column given true in its first two flags. copyOrUpdate and insert
        // treat this column as the key when looking for an existing row.
        builder.a("storyId", RealmFieldType.STRING, true, true, false);
        // Each String column ends in false, matching setters that may write null. The BOOLEAN and
        // INTEGER columns below end in true, and their setters never write null.
        builder.a("storyBody", RealmFieldType.STRING, false, false, false);
        builder.a("seenBy", RealmFieldType.STRING, false, false, false);
        builder.a("receivers", RealmFieldType.STRING, false, false, false);
        builder.a("mediaText", RealmFieldType.STRING, false, false, false);
        builder.a("storyUrl", RealmFieldType.STRING, false, false, false);
        builder.a("storyThumbnail", RealmFieldType.STRING, false, false, false);
        builder.a("storyTextFont", RealmFieldType.STRING, false, false, false);
        builder.a("storyTextBackgroundColor", RealmFieldType.STRING, false, false, false);
        builder.a("md5CheckSum", RealmFieldType.STRING, false, false, false);
        builder.a("sent", RealmFieldType.BOOLEAN, false, false, true);
        builder.a("delivered", RealmFieldType.BOOLEAN, false, false, true);
        builder.a("seen", RealmFieldType.BOOLEAN, false, false, true);
        builder.a("uploaded", RealmFieldType.BOOLEAN, false, false, true);
        builder.a("uploadedFailed", RealmFieldType.BOOLEAN, false, false, true);
        builder.a("downloaded", RealmFieldType.BOOLEAN, false, false, true);
        // The four date columns and storyType are INTEGER columns. They are read back with
        // getLong, and storyType is then narrowed to int.
        builder.a("creationDate", RealmFieldType.INTEGER, false, false, true);
        builder.a("deliveredDate", RealmFieldType.INTEGER, false, false, true);
        builder.a("seenDate", RealmFieldType.INTEGER, false, false, true);
        builder.a("sentDate", RealmFieldType.INTEGER, false, false, true);
        builder.a("storyType", RealmFieldType.INTEGER, false, false, true);
        // sender is a link column whose target class is registered as "MTSUser". getSender2
        // resolves it to User, and toString prints only that class name.
        builder.a("sender", RealmFieldType.OBJECT, "MTSUser");
        return builder.a();
    }

    public static a_2 createColumnInfo(OsSchemaInfo schemaInfo) {
        // Builds new column info for the given schema on each call. The caller decides where to
        // keep it.
        return new a_2(schemaInfo);
    }

    /**
     * Initialized once when the class loads. Being the only static field, it does not depend on
     * the initialization order of others.
     */
    private static final OsObjectSchemaInfo schemaInfo = createExpectedObjectSchema();

    private static aa newInstance(BaseRealm realm, Row
        row) {
        // Loads the context with the realm, the row, the column info registered for Story2, false
        // and an empty list. The proxy built next must read these in M_ before
        // realmThreadState.f() is called on the following line.
        final BaseRealm.RealmObjectContext realmThreadState = BaseRealm.f.get();
        realmThreadState.a(
            realm,
            row,
            realm.l().c(Story2.class),
            false,
            Collections.<String>emptyList());
        aa result = new aa();
        realmThreadState.f();
        return result;
    }

    public static Story2 copyOrUpdate(Realm realm, a_2 columnInfo, Story2 object,
                                      boolean update, Map<RealmModel, RealmObjectProxy>
                                          cache, Set<ImportFlag> flags) {
        // A proxy already attached to a realm is checked first. A realm whose c differs from this
        // one's is rejected, and one whose h() string equals this realm's means the object already
        // lives here. In that case it is returned unchanged and the cache is neither read nor
        // written.
        if (object instanceof RealmObjectProxy) {
            final RealmObjectProxy cachedRealmObject = (RealmObjectProxy) object;
            if (cachedRealmObject.L_().a() != null) {
                final BaseRealm otherRealm = cachedRealmObject.L_().a();
                // c is compared by reference. The exception message ties a differing value to a
                // realm instance from another thread.
                if (otherRealm.c != realm.c) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other" +
                            " threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.h().equals(realm.h())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext realmThreadState = BaseRealm.f.get();
        // A source already handled in this copy returns the object recorded for it. One Story2
        // reached twice, for example through two links, therefore yields a single row.
        Object cachedObject = cache.get(object);
        if (cachedObject != null) {
            return (Story2) cachedObject;
        }
        Story2 realmObject = null;
        // canUpdate starts as update and is cleared when no row has the key, so update() only ever
        // runs on an existing row. Example: update true and storyId "s1" found at row 4 gives a
        // proxy on row 4 that update() overwrites. storyId "s9", not found, goes to copy with
        // update still true, which copy passes on for the sender.
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.c(Story2.class);
            long pkColumnIndex = columnInfo.storyIdIndex;
            String value = ((ab) object).getStoryId2();
            long rowIndex = Table.NO_MATCH;
            // A null key is searched with table.l and a string key with table.b. Both results are
            // compared against Table.NO_MATCH below.
            if (value == null) {
                rowIndex = table.l(pkColumnIndex);
            }
            else {
                rowIndex = table.b(pkColumnIndex, value);
            }
            if (rowIndex == Table.NO_MATCH) {
                canUpdate = false;
            } else {
                try {
                    // The proxy is cached before update() runs, so a sender chain that returns to
                    // this Story2 reuses it. f() sits in finally so the context is reset even if
                    // construction throws.
                    realmThreadState.a(realm, table.f(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new aa();
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    realmThreadState.f();
                }
            }
        }

        return (canUpdate) ? update(realm, columnInfo, realmObject, object, cache, flags) : copy(realm, columnInfo, object, update, cache, flags);
    }

    public static Story2 copy(Realm realm, a_2 columnInfo, Story2 newObject,
                              boolean update, Map<RealmModel, RealmObjectProxy> cache,
                              Set<ImportFlag> flags) {
        // Checked again here because copy is also reached directly, not only through copyOrUpdate.
        Object cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (Story2) cachedRealmObject;
        }

        // The source is read only through getters after the cast to ab. A plain object and a proxy
        // from another realm on the same thread are therefore copied the same way.
        final ab storyObject = (ab) newObject;

        Table table = realm.c(Story2.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);

        // Add all non-"object reference" fields
        builder.a(columnInfo.storyIdIndex, storyObject.getStoryId2());
        // Each column value is taken from the source's getter and placed by its index from
        // columnInfo. Null strings are passed through as they are.
        builder.a(columnInfo.storyBodyIndex, storyObject.getStoryBody2());
        builder.a(columnInfo.seenByIndex, storyObject.getSeenBy());
        builder.a(columnInfo.receiversIndex, storyObject.getReceivers());
        builder.a(columnInfo.mediaTextIndex, storyObject.getMediaText2());
        builder.a(columnInfo.storyUrlIndex, storyObject.getStoryUrl2());
        builder.a(columnInfo.storyThumbnailIndex, storyObject.getStoryThumbnail());
        builder.a(columnInfo.storyTextFontIndex, storyObject.getStoryTextFont());
        builder.a(columnInfo.storyTextBackgroundColorIndex, storyObject.getStoryTextBackgroundColor());
        builder.a(columnInfo.md5CheckSumIndex, storyObject.getMd5CheckSum());
        builder.a(columnInfo.sentIndex, storyObject.getSent());
        builder.a(columnInfo.deliveredIndex, storyObject.getDelivered());
        builder.a(columnInfo.seenIndex, storyObject.getSeen());
        builder.a(columnInfo.uploadedIndex, storyObject.getUploaded2());
        builder.a(columnInfo.uploadedFailedIndex, storyObject.getUploadedFailed());
        builder.a(columnInfo.downloadedIndex, storyObject.getDownloaded());
        builder.a(columnInfo.creationDateIndex, storyObject.getCreationDate2());
        builder.a(columnInfo.deliveredDateIndex, storyObject.getDeliveredDate());
        builder.a(columnInfo.seenDateIndex, storyObject.getSeenDate());
        builder.a(columnInfo.sentDateIndex, storyObject.getSentDate());
        builder.a(columnInfo.storyTypeIndex, storyObject.getStoryType2());


        // Create the underlying object and cache it before setting any object references
        // This will allow us to break any circular dependencies by using the object cache.
        Row row = builder.b();
        // newInstance wraps the new row in a proxy so that setSender2 below can write the link
        // through the normal accessor.
        aa realmObjectCopy = newInstance(realm, row);
        cache.put(newObject, realmObjectCopy);

        // Finally set the field that references another Realm object
        User senderObj = ((ab) newObject).getSender2();
        // The sender is resolved last. A null clears the link, a User already in the cache is
        // reused, and any other User is copied or updated with the same update flag and cache
        // before the link is set to it.
        if (senderObj == null) {
            realmObjectCopy.setSender2(null);
        } else {
            User cachesenderObj = (User) cache.get(senderObj);
            if (cachesenderObj != null) {
                realmObjectCopy.setSender2(cachesenderObj);
            } else {
                // The User column info is fetched from the realm, and the same cache and flags are
                // passed down, so objects shared between this story and the user map to the same
                // rows.
                realmObjectCopy.setSender2(ac.copyOrUpdate(realm, (ac.a_2) realm.l().c(User.class), senderObj, update, cache, flags));
            }
        }

        return realmObjectCopy;
    }

    public static long insert(Realm realm, Story2 object,
                              Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy aObject = (RealmObjectProxy)object;
            // An object that already belongs to this realm returns its own row index, and nothing
            // is written.
            if (aObject.L_().a() != null && aObject.L_().a().h().equals(realm.h())) {
                return aObject.L_().b().getIndex();
            }
        }
        Table table = realm.c(Story2.class);
        long tableNativePtr = table.getNativePtr();
        a_2 columnInfo = (a_2) realm.l().c(Story2.class);
        long rowIndex = Table.NO_MATCH;
        // A null key is searched with nativeFindFirstNull and a string key with
        // nativeFindFirstString. NO_MATCH leads to createRowWithPrimaryKey with the same value,
        // null included.
        Object primaryKeyValue = ((ab) object).getStoryId2();
        if (primaryKeyValue == null) {
            rowIndex = Table.nativeFindFirstNull(tableNativePtr, columnInfo.storyIdIndex);
        } else {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, columnInfo.storyIdIndex, (String) primaryKeyValue);
        }
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, columnInfo.storyIdIndex, primaryKeyValue);
        }
        // Recording rowIndex before any link is written means the cache passed on to ac.insert
        // already maps this object to its row.
        cache.put(object, rowIndex);
        // From here every column is overwritten, so insert acts as an upsert by storyId. Example:
        // storyId "s1" already at row 7 means row 7's columns are replaced and 7 is returned. A
        // null string is written as a column null rather than skipped, so a reused row loses its
        // old value.
        String realmGet$storyBody = ((ab) object).getStoryBody2();
        if (realmGet$storyBody != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.storyBodyIndex, rowIndex, realmGet$storyBody, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.storyBodyIndex, rowIndex, false);
        }
        String realmGet$seenBy = ((ab) object).getSeenBy();
        if (realmGet$seenBy != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.seenByIndex, rowIndex, realmGet$seenBy, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.seenByIndex, rowIndex, false);
        }
        String realmGet$receivers = ((ab) object).getReceivers();
        if (realmGet$receivers != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.receiversIndex, rowIndex, realmGet$receivers, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.receiversIndex, rowIndex, false);
        }
        String realmGet$mediaText = ((ab) object).getMediaText2();
        if (realmGet$mediaText != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mediaTextIndex, rowIndex, realmGet$mediaText, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.mediaTextIndex, rowIndex, false);
        }
        String realmGet$storyUrl = ((ab) object).getStoryUrl2();
        if (realmGet$storyUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.storyUrlIndex, rowIndex, realmGet$storyUrl, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.storyUrlIndex, rowIndex, false);
        }
        String realmGet$storyThumbnail = ((ab) object).getStoryThumbnail();
        if (realmGet$storyThumbnail != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.storyThumbnailIndex, rowIndex, realmGet$storyThumbnail, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.storyThumbnailIndex, rowIndex, false);
        }
        String realmGet$storyTextFont = ((ab) object).getStoryTextFont();
        if (realmGet$storyTextFont != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.storyTextFontIndex, rowIndex, realmGet$storyTextFont, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.storyTextFontIndex, rowIndex, false);
        }
        String realmGet$storyTextBackgroundColor = ((ab) object).getStoryTextBackgroundColor();
        if (realmGet$storyTextBackgroundColor != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.storyTextBackgroundColorIndex, rowIndex, realmGet$storyTextBackgroundColor, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.storyTextBackgroundColorIndex, rowIndex, false);
        }
        String realmGet$md5CheckSum = ((ab) object).getMd5CheckSum();
        if (realmGet$md5CheckSum != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.md5CheckSumIndex, rowIndex, realmGet$md5CheckSum, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.md5CheckSumIndex, rowIndex, false);
        }
        // Booleans and longs are written without any null check. storyType's int is widened to
        // long for nativeSetLong.
        Table.nativeSetBoolean(tableNativePtr, columnInfo.sentIndex, rowIndex, ((ab) object).getSent(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.deliveredIndex, rowIndex, ((ab) object).getDelivered(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.seenIndex, rowIndex, ((ab) object).getSeen(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.uploadedIndex, rowIndex, ((ab) object).getUploaded2(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.uploadedFailedIndex, rowIndex, ((ab) object).getUploadedFailed(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.downloadedIndex, rowIndex, ((ab) object).getDownloaded(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.creationDateIndex, rowIndex, ((ab) object).getCreationDate2(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.deliveredDateIndex, rowIndex, ((ab) object).getDeliveredDate(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.seenDateIndex, rowIndex, ((ab) object).getSeenDate(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.sentDateIndex, rowIndex, ((ab) object).getSentDate(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.storyTypeIndex, rowIndex, ((ab) object).getStoryType2(), false);

        User senderObj = ((ab) object).getSender2();
        if (senderObj != null) {
            // The cache maps objects to row indexes. A miss inserts the User through ac.insert
            // with the same cache and uses the index it returns for the link.
            Long cachesender = cache.get(senderObj);
            if (cachesender == null) {
                cachesender = ac.insert(realm, senderObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.senderIndex, rowIndex, cachesender, false);
        } else {
            // A null sender clears any link left on a reused row, so the row matches the object
            // after the call.
            Table.nativeNullifyLink(tableNativePtr, columnInfo.senderIndex, rowIndex);
        }
        return rowIndex;
    }

    static Story2 update(Realm realm, a_2 columnInfo, Story2
            realmObject, Story2 newObject, Map<RealmModel,
            RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // Writes every column of newObject, storyId included, into a builder for the Story2 table.
        // It returns realmObject, the proxy that copyOrUpdate created on the matching row.
        ab realmObjectSource = (ab) newObject;
        Table table = realm.c(Story2.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);

        builder.a(columnInfo.storyIdIndex, realmObjectSource.getStoryId2());
        builder.a(columnInfo.storyBodyIndex, realmObjectSource.getStoryBody2());
        builder.a(columnInfo.seenByIndex, realmObjectSource.getSeenBy());
        builder.a(columnInfo.receiversIndex, realmObjectSource.getReceivers());
        builder.a(columnInfo.mediaTextIndex, realmObjectSource.getMediaText2());
        builder.a(columnInfo.storyUrlIndex, realmObjectSource.getStoryUrl2());
        builder.a(columnInfo.storyThumbnailIndex, realmObjectSource.getStoryThumbnail());
        builder.a(columnInfo.storyTextFontIndex, realmObjectSource.getStoryTextFont());
        builder.a(columnInfo.storyTextBackgroundColorIndex, realmObjectSource.getStoryTextBackgroundColor());
        builder.a(columnInfo.md5CheckSumIndex, realmObjectSource.getMd5CheckSum());
        builder.a(columnInfo.sentIndex, realmObjectSource.getSent());
        builder.a(columnInfo.deliveredIndex, realmObjectSource.getDelivered());
        builder.a(columnInfo.seenIndex, realmObjectSource.getSeen());
        builder.a(columnInfo.uploadedIndex, realmObjectSource.getUploaded2());
        builder.a(columnInfo.uploadedFailedIndex, realmObjectSource.getUploadedFailed());
        builder.a(columnInfo.downloadedIndex, realmObjectSource.getDownloaded());
        builder.a(columnInfo.creationDateIndex, realmObjectSource.getCreationDate2());
        builder.a(columnInfo.deliveredDateIndex, realmObjectSource.getDeliveredDate());
        builder.a(columnInfo.seenDateIndex, realmObjectSource.getSeenDate());
        builder.a(columnInfo.sentDateIndex, realmObjectSource.getSentDate());
        builder.a(columnInfo.storyTypeIndex, realmObjectSource.getStoryType2());

        User senderObj = realmObjectSource.getSender2();
        if (senderObj == null) {
            // A null sender is given to the builder as the column index alone. The direct setter
            // is not used here, unlike in copy.
            builder.a(columnInfo.senderIndex);
        } else {
            User cachesender = (User) cache.get(senderObj);
            if (cachesender != null) {
                builder.a(columnInfo.senderIndex, cachesender);
            } else {
                // Unlike copy, the sender is always copied with update set to true, whatever flag
                // the caller used.
                builder.a(columnInfo.senderIndex, ac.copyOrUpdate(realm, (ac.a_2) realm.l().c(User.class), senderObj, true, cache, flags));
            }
        }

        // Called only after every column, including sender, has been added. realmObject is then
        // returned as passed.
        builder.a();

        return realmObject;
    }


    @Override
    public String toString() {
        // When RealmObject.b(this) is false, only "Invalid object" is returned and no getter is
        // called.
        if (!RealmObject.b(this)) {
            return "Invalid object";
        }
        // Each field is written as {name:value}, separated by commas and wrapped in "MTSStory =
        // proxy[...]". Each nullable string getter is called twice, once for the null test and
        // once for the value.
        StringBuilder stringBuilder = new StringBuilder("MTSStory = proxy[");
        stringBuilder.append("{storyId:");
        stringBuilder.append(getStoryId2() != null ? getStoryId2() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{storyBody:");
        stringBuilder.append(getStoryBody2() != null ? getStoryBody2() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{seenBy:");
        stringBuilder.append(getSeenBy() != null ? getSeenBy() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{receivers:");
        stringBuilder.append(getReceivers() != null ? getReceivers() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mediaText:");
        stringBuilder.append(getMediaText2() != null ? getMediaText2() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{storyUrl:");
        stringBuilder.append(getStoryUrl2() != null ? getStoryUrl2() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{storyThumbnail:");
        stringBuilder.append(getStoryThumbnail() != null ? getStoryThumbnail() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{storyTextFont:");
        stringBuilder.append(getStoryTextFont() != null ? getStoryTextFont() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{storyTextBackgroundColor:");
        stringBuilder.append(getStoryTextBackgroundColor() != null ? getStoryTextBackgroundColor() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{md5CheckSum:");
        stringBuilder.append(getMd5CheckSum() != null ? getMd5CheckSum() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sent:");
        stringBuilder.append(getSent());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{delivered:");
        stringBuilder.append(getDelivered());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{seen:");
        stringBuilder.append(getSeen());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{uploaded:");
        stringBuilder.append(getUploaded2());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{uploadedFailed:");
        stringBuilder.append(getUploadedFailed());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{downloaded:");
        stringBuilder.append(getDownloaded());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{creationDate:");
        stringBuilder.append(getCreationDate2());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{deliveredDate:");
        stringBuilder.append(getDeliveredDate());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{seenDate:");
        stringBuilder.append(getSeenDate());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sentDate:");
        stringBuilder.append(getSentDate());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{storyType:");
        stringBuilder.append(getStoryType2());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sender:");
        // Only the class name "MTSUser" or "null" is printed for the link, so the user's fields
        // are never read here.
        stringBuilder.append(getSender2() != null ? "MTSUser" : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> L_() {
        // Returns the same ProxyState on each call. copyOrUpdate, insert and setSender2 call this
        // on other objects to reach their realm and row.
        return proxyState;
    }

    @Override
    public int hashCode() {
        // Combines the realm's h() string, the table's g() name and the row index with the 17/31
        // scheme. These are the same three inputs equals compares, so equal proxies hash alike.
        // The long index is folded by XOR of its halves: row 5 gives 5, and row 2^32 gives 1.
        String realmName = proxyState.a().h();
        String tableName = proxyState.b().getTable().g();
        long rowIndex = proxyState.b().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Two different aa instances are equal when they share the realm name, table name and row
        // index, regardless of Java identity.
        if (this == o) return true;
        // The exact-class test means a plain Story2 is never equal to a proxy, even one holding
        // the same values.
        if (o == null || getClass() != o.getClass()) return false;

        aa aStory2 = (aa)o;

        String realmName = proxyState.a().h();
        String otherRealmName = aStory2.proxyState.a().h();
        // Null-safe comparison: two null names count as equal, and a null against a non-null name
        // does not.
        if (realmName != null ? !realmName.equals(otherRealmName) : otherRealmName != null) return false;

        String tableName = proxyState.b().getTable().g();
        String otherTableName = aStory2.proxyState.b().getTable().g();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // The row index is compared last, after the names have matched.
        if (proxyState.b().getIndex() != aStory2.proxyState.b().getIndex()) return false;

        return true;
    }
}
