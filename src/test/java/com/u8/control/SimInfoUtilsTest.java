/*
 * Drives SimInfoUtils through Robolectric's ShadowTelephonyManager. Each test sets device IDs, the
 * subscriber ID or operator values, then checks the lists and strings read back. One case swaps in
 * a context that has no telephony service and checks that every getter then gives an empty list or
 * string.
 */
package com.u8.control;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class SimInfoUtilsTest {
    private Context context;
    private ShadowTelephonyManager phone;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        phone = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
    }

    @Test
    public void imeiListJoinsPhoneServiceAndBothSlotsOnce() {
        phone.setDeviceId("861234567890123");
        phone.setDeviceId(0, "861234567890123");
        phone.setDeviceId(1, "861234567890456");
        // Compared as sets, so the order of the returned list is not checked and repeats of the
        // shared number are not counted.
        assertEquals(new HashSet<>(Arrays.asList("861234567890123", "861234567890456")),
                new HashSet<>(SimInfoUtils.getImeiList(context)));
    }

    @Test
    public void imeiListLeavesOutAllSameAndTooShortNumbers() {
        // The all-zero ID and the 10-digit slot 0 ID are expected to be dropped, which leaves only
        // the 15-digit slot 1 ID.
        phone.setDeviceId("000000000000000");
        phone.setDeviceId(0, "1234567890");
        phone.setDeviceId(1, "861234567890456");
        // Compared as a list, so this also requires that nothing else is returned.
        assertEquals(Collections.singletonList("861234567890456"), SimInfoUtils.getImeiList(context));
    }

    @Test
    public void imsiListReadsSubscriberId() {
        phone.setSubscriberId("460001234567890");
        assertEquals(Collections.singletonList("460001234567890"), SimInfoUtils.getImsiList(context));
    }

    @Test
    public void operatorNameAndCode() {
        phone.setNetworkOperatorName("China Mobile");
        // getSimOperater is expected to read the SIM operator code, while getNetworkOperatorName
        // reads the network operator's name.
        phone.setSimOperator("46000");
        assertEquals("China Mobile", SimInfoUtils.getNetworkOperatorName(context));
        assertEquals("46000", SimInfoUtils.getSimOperater(context));
    }

    @Test
    public void noTelephonyServiceGivesEmptyValues() {
        // getSystemService returns null for every name, as on a device with no telephony service.
        Context bare = new ContextWrapper(context) {
            @Override
            public Object getSystemService(String name) {
                return null;
            }
        };
        assertEquals(Collections.emptyList(), SimInfoUtils.getImeiList(bare));
        assertEquals(Collections.emptyList(), SimInfoUtils.getImsiList(bare));
        assertEquals("", SimInfoUtils.getNetworkOperatorName(bare));
        assertEquals("", SimInfoUtils.getSimOperater(bare));
    }
}
