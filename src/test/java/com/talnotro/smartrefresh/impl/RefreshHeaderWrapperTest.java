/*
 * Checks that RefreshHeaderWrapper and RefreshFooterWrapper expose a plain View as a header or
 * footer and take its spinner style from the view's layout params. An explicit spinnerStyle in
 * SmartRefreshLayout.LayoutParams comes back as set. With plain params, a MATCH_PARENT height
 * gives Scale and a WRAP_CONTENT height gives Translate.
 */
package com.talnotro.smartrefresh.impl;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.talnotro.smartrefresh.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.RefreshFooter;
import constant.SpinnerStyle;
import refresh.api.RefreshHeader;

@RunWith(RobolectricTestRunner.class)
public class RefreshHeaderWrapperTest {

    @Test
    public void aWrappedViewAnswersAsAHeaderWithItsSpinnerStyle() {
        View styled = new View(RuntimeEnvironment.getApplication());
        // -1 is MATCH_PARENT width, with a fixed height of 100 px.
        SmartRefreshLayout.LayoutParams params = new SmartRefreshLayout.LayoutParams(-1, 100);
        params.spinnerStyle = SpinnerStyle.Scale;
        styled.setLayoutParams(params);
        RefreshHeader header = new RefreshHeaderWrapper(styled);
        assertSame(styled, header.getView());
        assertSame(SpinnerStyle.Scale, header.getSpinnerStyle());

        View filling = new View(styled.getContext());
        // -1 by -1 is MATCH_PARENT in both directions, with no spinnerStyle field to read.
        filling.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        RefreshFooterWrapper footer = new RefreshFooterWrapper(filling);
        assertSame(SpinnerStyle.Scale, footer.getSpinnerStyle());
        // What RefreshLayout.setRefreshFooter takes.
        assertTrue(footer instanceof RefreshFooter);
        View plain = new View(styled.getContext());
        // -2 is WRAP_CONTENT height.
        plain.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        assertSame(SpinnerStyle.Translate, new RefreshHeaderWrapper(plain).getSpinnerStyle());
    }
}
