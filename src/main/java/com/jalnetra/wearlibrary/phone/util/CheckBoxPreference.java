/*
 * A checkbox preference whose click first offers the change, by key, to the hosting
 * SettingsActivityBase through onInterceptChangePreference. The normal toggle runs only if the
 * preference's context is not such an activity or if the activity returns false. The three
 * constructors only forward to the platform class, so the preference can be created from code or
 * inflated from XML.
 */
package com.jalnetra.wearlibrary.phone.util;

import android.content.Context;
import android.util.AttributeSet;

import com.jalnetra.wearlibrary.phone.activities.SettingsActivityBase;
import com.raldavio.runtime.ClassMetadata;
import com.raldavio.runtime.MethodMetadata;
import com.raldavio.runtime.RT;

/** A checkbox preference that lets a SettingsActivityBase intercept a change before it is applied.
 */
@ClassMetadata(clazz=-1886407430318247168L,container=-1886407430318247168L,user=true)
public class CheckBoxPreference extends android.preference.CheckBoxPreference{
    static {
        RT.onClassInit(CheckBoxPreference.class);
    }
    @MethodMetadata(method=-2404831858851925336L)
    public CheckBoxPreference(Context context) {
        super(context);
    }
    @MethodMetadata(method=-6011175958418419305L)
    public CheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @MethodMetadata(method=436112804919828492L)
    public CheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    @MethodMetadata(method=1540684147751521440L)
    protected void onClick() {
        // Let the settings activity intercept the change; otherwise toggle as usual
        if (!(getContext() instanceof SettingsActivityBase) ||
                !((SettingsActivityBase)getContext()).onInterceptChangePreference(getKey()))
        {
            // Skipped when the activity returns true, so the checked value stays as it was unless
            // the activity changes it.
            super.onClick();
        }
    }
}
