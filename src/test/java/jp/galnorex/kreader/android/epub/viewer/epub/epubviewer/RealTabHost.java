package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer;

import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

// The real TabActivity/TabHost in place of Robolectric's shadows (which add no tab views and start no
// tab screens); a tab's screen is built by Robolectric with the TabActivity as its parent.
// Use: @Config(shadows = {RealTabHost.class, RealTabHost.Spec.class, RealTabHost.Group.class, RealTabHost.Tabs.class})
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    /**
     * Extends ShadowActivityGroup so that TabMenuActivity.getCurrentActivity sees what
     * startActivity below sets.
     */
    @Implements(TabActivity.class)
    public static class Tabs extends ShadowActivityGroup {
    }

    @Implements(LocalActivityManager.class)
    public static class Group {
        @RealObject
        private LocalActivityManager real;

        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            // The activity that owns this LocalActivityManager, i.e. the TabActivity.
            android.app.Activity parent = ReflectionHelpers.getField(real, "mParent");
            ActivityController<? extends android.app.Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Activity.class), intent);
            // The parent is set before any lifecycle call, so the tab's screen sees its parent
            // from create onward (tests use getParent()).
            Shadows.shadowOf(controller.get()).setParent(parent);
            ((ShadowActivityGroup) Shadows.shadowOf(parent)).setCurrentActivity(controller.get());
            // Runs the tab's screen to resumed; postCreate(null) means no saved state.
            controller.create().start().postCreate(null).resume();
            // TabHost shows this window's content as the tab's page.
            return controller.get().getWindow();
        }
    }
}
