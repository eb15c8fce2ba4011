/*
 * Upgrades an existing Realm file's schema one version at a time by editing the DynamicRealm
 * schema in place. Each if-block matches the current value of oldVersion, then adds, removes or
 * renames fields on MTSMessage, MTSStory and MTSMaintainedStories. Every block except the last
 * increments oldVersion, so the next block runs in the same call. A file opened at any version
 * from 1 to 8 therefore passes through every later step in order.
 */
package com.soldanix.zapbuddy.migration;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class MigrationSteps implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {

        // The schema is live, so each addField, removeField, renameField or create call below
        // takes effect as soon as it runs and later steps see it.
        RealmSchema schema = realm.getSchema();
        
        // These are separate ifs, not else-ifs, so the steps chain. For example, a file at version
        // 3 runs the blocks for 3, 4, 5, 6, 7 and 8 in one pass.
        if (oldVersion == 1) {

            // Migrate to version 2:
            schema.get("MTSMessage")
                    .addField("unsent", boolean.class);

            // Bumping the local counter is what lets the version-2 block match next; without it
            // the upgrade would stop after this step.
            oldVersion++;
        }

        if (oldVersion == 2) {
            RealmObjectSchema messageTable = schema.get("MTSMessage");
            messageTable.addField("isReply", boolean.class);
            messageTable.addField("replyMessageId", String.class);
            messageTable.addField("replyMessageBody", String.class);
            // This link field points at the existing MTSUser class, so schema.get("MTSUser") must
            // find it in the file being migrated.
            messageTable.addRealmObjectField("replyMessageSender", schema.get("MTSUser"));
            messageTable.addField("replyMsgType", int.class);

            oldVersion++;
        }

        if (oldVersion == 3) {
            RealmObjectSchema messageTable = schema.get("MTSMessage");
            messageTable.addField("mediaText", String.class);
            messageTable.addField("urlPreviewDescription", String.class);
            messageTable.addField("urlPreviewFinalUrl", String.class);
            messageTable.addField("urlPreviewTitle", String.class);
            messageTable.addField("urlPreviewSubTitle", String.class);
            messageTable.addField("urlPreviewImagePath", String.class);
            messageTable.addField("replyStoryId", String.class);


            // Creates the story class with a String primary key. Later steps, at version 8, assume
            // it exists.
            RealmObjectSchema storyTable = schema.create("MTSStory");
            storyTable.addField("storyId", String.class, FieldAttribute.PRIMARY_KEY);
            storyTable.addField("storyPath", String.class);
            storyTable.addField("storyType", int.class);
            storyTable.addField("sent", boolean.class);
            storyTable.addField("seenBy", String.class);
            // Both links target MTSUser; replyStorySender is dropped again in the version-8 step.
            storyTable.addRealmObjectField("sender", schema.get("MTSUser"));
            storyTable.addRealmObjectField("replyStorySender", schema.get("MTSUser"));


            oldVersion++;
        }

        if (oldVersion == 4) {
            RealmObjectSchema messageTable = schema.get("MTSMessage");
            messageTable.addField("fileName", String.class);
            messageTable.addField("fileSize", String.class);
            messageTable.addField("externalFileName", String.class);
            oldVersion++;
        }

        if (oldVersion == 5) {
            schema.get("MTSMessage")
                    .addField("arElementId", String.class);
            oldVersion++;
        }

        if (oldVersion == 6) {
            schema.get("MTSMessage")
                    .addField("isTransformed", boolean.class);
            oldVersion++;
        }

        if (oldVersion == 7) {
            RealmObjectSchema messageTable = schema.get("MTSMessage");
            messageTable.addField("groupMessageDeliverUsers", String.class);
            messageTable.addField("groupMessageSeenUsers", String.class);
            // The two new String columns are added before groupMessageDetail is removed. The step
            // copies no data between them, so values in the removed field are lost.
            messageTable.removeField("groupMessageDetail");

            oldVersion++;
        }

        if (oldVersion == 8) {

            RealmObjectSchema storyTable = schema.get("MTSStory");

            // Renaming keeps the stored values, which makes existing storyPath data readable as
            // storyBody.
            storyTable.renameField("storyPath", "storyBody");
            storyTable.removeField("replyStorySender");

            storyTable.addField("mediaText", String.class);
            storyTable.addField("storyUrl", String.class);
            storyTable.addField("storyTextFont", String.class);
            storyTable.addField("storyThumbnail", String.class);
            storyTable.addField("storyTextBackgroundColor", String.class);
            storyTable.addField("md5CheckSum", String.class);
            storyTable.addField("receivers", String.class);
            storyTable.addField("delivered", boolean.class);
            storyTable.addField("seen", boolean.class);
            storyTable.addField("uploaded", boolean.class);
            storyTable.addField("uploadedFailed", boolean.class);
            storyTable.addField("downloaded", boolean.class);
            storyTable.addField("creationDate", long.class);
            storyTable.addField("sentDate", long.class);
            storyTable.addField("deliveredDate", long.class);
            storyTable.addField("seenDate", long.class);


            // This step creates the class only after MTSStory exists (it was created in the
            // version-3 step), because lastStory links to MTSStory.
            RealmObjectSchema maintainedStoriesTable = schema.create("MTSMaintainedStories");
            maintainedStoriesTable.addRealmObjectField("lastStory", schema.get("MTSStory"));
            // The key column is marked both as the primary key and as indexed.
            maintainedStoriesTable.addField("key", String.class, FieldAttribute.PRIMARY_KEY, FieldAttribute.INDEXED);


            RealmObjectSchema messageTable = schema.get("MTSMessage");
            messageTable.addField("replyStoryType", int.class);
            messageTable.addField("replyStoryBody", String.class);
            messageTable.addField("isStoryReply", boolean.class);
            // The reply-sender link now lives on MTSMessage, after the same-named field was
            // removed from MTSStory above.
            messageTable.addRealmObjectField("replyStorySender", schema.get("MTSUser"));


        }

    }
}
