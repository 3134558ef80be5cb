/*
 * Checks under Robolectric that CpuAbiUtil.supportsAbi accepts the lower-cased first ABI that
 * Build reports and the host's os.arch, and rejects a name that no device lists.
 */
package com.vellevex.base.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CpuAbiUtilTest {

    @Test
    public void matchesLowercaseSubstringsOfTheDeviceAbis() {
        assertTrue(CpuAbiUtil.supportsAbi(Build.SUPPORTED_ABIS[0].toLowerCase()));
        assertTrue(CpuAbiUtil.supportsAbi(System.getProperty("os.arch").toLowerCase()));
        assertFalse(CpuAbiUtil.supportsAbi("no-such-abi"));
    }
}
