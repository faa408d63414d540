package net.obrorel.lachocoaventure;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app under Robolectric, its host here, with its log on the console:
 * mvn -q test -Dtest=Start -Drobolectric.logging=stdout
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
    @Test
    public void start()
    {
        ActivityController<cMyActivity> controller = Host.launch();
        // The splash is the only view the app adds to its layout after the surface.
        controller.get().layout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener()
        {
            @Override public void onChildViewAdded(View parent, View child)
            {
                System.out.println("[start] splash shown");
            }

            @Override public void onChildViewRemoved(View parent, View child)
            {
                System.out.println("[start] splash removed");
            }
        });
        Host.show(controller);
        Host.run(3000);
        Host.hide(controller);
        controller.stop().destroy();
    }
}
