package com.quatatec.location;

/**
 * Resource id arrays the code reads by fixed index.
 */
public final class ResourceIds {

    public static final class Styleable {
        /**
         * Read by TextItemView at indices 0..14, in this order. The ids ascend (pinned in
         * res/values/public.xml), as obtainStyledAttributes requires.
         */
        public static final int[] TextItemView = {
                R.attr.label,
                R.attr.labelTextSize,
                R.attr.labelColor,
                R.attr.content,
                R.attr.hint,
                R.attr.icon,
                R.attr.desc,
                R.attr.descTextSize,
                R.attr.nextVisibility,
                R.attr.labelWidth,
                R.attr.tipText,
                R.attr.showTip,
                R.attr.descColor,
                R.attr.clickable,
                R.attr.checkVisibility
        };
    }
}
