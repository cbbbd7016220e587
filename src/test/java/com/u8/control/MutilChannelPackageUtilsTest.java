/*
 * Checks that the channel is empty while the manifest has no YD_CHANNEL entry, and becomes the
 * entry's value once one is set.
 */
package com.u8.control;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.u8.sdk.U8SDK;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MutilChannelPackageUtilsTest {

    @Test
    public void channelComesFromManifestMetaDataOrIsEmpty() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // getChannelFromMeta reads its context through U8SDK, so init comes first.
        U8SDK.getInstance().init(activity, new HashMap<String, String>());
        assertEquals("", MutilChannelPackageUtils.getChannelFromMeta());

        Bundle metaData = new Bundle();
        metaData.putString("YD_CHANNEL", "ch42");
        // Edits the ApplicationInfo that Robolectric's package manager keeps for this package, so
        // the next lookup sees the new meta-data.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = metaData;
        assertEquals("ch42", MutilChannelPackageUtils.getChannelFromMeta());
    }
}
