/*
 * Checks I18nUtil's region and language answers by switching Robolectric's locale qualifiers.
 * zh-rCN is expected to count as China and Chinese, not overseas. de-rDE should count as EU and
 * overseas but not US, with isEn also true. The DDMM and help-support flags are expected to change
 * along with the region.
 */
package com.normezo.watch.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class I18nUtilTest {
    @Test
    public void regionAndLanguageFollowTheConfiguredLocale() {
        Context context = RuntimeEnvironment.getApplication();
        // The qualifiers change after the context is obtained, so the helpers are expected to read
        // the current configuration on every call.
        RuntimeEnvironment.setQualifiers("zh-rCN");
        assertEquals("zh_CN", I18nUtil.getLocaleStr(context));
        assertTrue(I18nUtil.isCN(context));
        assertTrue(I18nUtil.isZh(context));
        assertFalse(I18nUtil.isOversea(context));
        assertTrue(I18nUtil.isSupportEverestHelp(context));

        RuntimeEnvironment.setQualifiers("de-rDE");
        assertTrue(I18nUtil.isEU(context));
        assertTrue(I18nUtil.isOversea(context));
        assertTrue(I18nUtil.isEn(context));
        assertTrue(I18nUtil.isSupportDDMM(context));
        assertFalse(I18nUtil.isSupportEverestHelp(context));
        assertFalse(I18nUtil.isUS(context));
    }
}
