/*
 * Checks that the app's compiled resources work together. The first test inflates every layout
 * file in the source tree, through its generated view binding where one exists and directly where
 * none does. The second inflates the squeak details menu and checks its items and their order.
 * Both tests share one themed context.
 */
package com.telnoria.squeaks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import androidx.viewbinding.ViewBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;

/** The build's joins: the app's layouts, bindings, ids and menus, linked by aapt2 and loaded under the app's theme. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /**
     * Inflating through this wrapper resolves theme attributes in layouts and menus against
     * R.style.AppTheme.
     */
    private final ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Test
    public void everyLayoutInflatesAndEveryBindingBinds() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A single parent serves every layout: with attachToRoot false it only supplies
        // FrameLayout layout params, and nothing is added to it.
        ViewGroup parent = new FrameLayout(context);
        int bound = 0;
        // The folder is read relative to the working directory, so the test must run from the
        // module's root. If the folder is absent, list returns null and the loop throws.
        for (String file : new File("src/main/res/layout").list()) {
            String layout = file.replace(".xml", "");
            int id = context.getResources().getIdentifier(layout, "layout", context.getPackageName());
            StringBuilder name = new StringBuilder();
            // Builds the binding class name from the layout name: each underscore-separated part
            // gets an upper-case first letter, so activity_main gives ActivityMain and then
            // ActivityMainBinding. A double underscore leaves an empty part, and charAt(0) throws
            // on it.
            for (String part : layout.split("_"))
                name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            Class<?> binding;
            try {
                binding = Class.forName("com.telnoria.squeaks.databinding." + name + "Binding");
            } catch (ClassNotFoundException e) {
                // A layout with no binding class is still inflated directly, so every file is
                // checked one way or the other. The layout name serves as the failure message.
                assertNotNull(layout, inflater.inflate(id, parent, false));
                continue;
            }
            // Binding classes are only known by name here, so their static inflate(LayoutInflater,
            // ViewGroup, boolean) is found and called reflectively.
            Method inflate = binding.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class);
            ViewBinding result = (ViewBinding) inflate.invoke(null, inflater, parent, false);
            assertNotNull(layout, result.getRoot());
            bound++;
        }
        // A floor on bound layouts, so a wrong folder or a broken naming rule fails the test.
        // Either fault would send every layout to the plain-inflate branch and otherwise pass.
        assertTrue(bound >= 79);
    }

    @Test
    public void squeakDetailsMenuHasItsItemsWithDeleteLast() {
        // PopupMenu supplies a real Menu and a MenuInflater for the themed context. The anchor
        // view is never shown.
        PopupMenu popup = new PopupMenu(context, new FrameLayout(context));
        popup.getMenuInflater().inflate(R.menu.squeak_details, popup.getMenu());
        Menu menu = popup.getMenu();
        assertNotNull(menu.findItem(R.id.asd_menu_pin));
        assertNotNull(menu.findItem(R.id.asd_menu_history));
        // Checks the menu's order as well as its contents: delete must be the last item.
        assertEquals(R.id.asd_menu_delete, menu.getItem(menu.size() - 1).getItemId());
    }
}
