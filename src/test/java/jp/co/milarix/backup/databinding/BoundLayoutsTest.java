/*
 * Checks the data binding layer under Robolectric. Every layout the generated mapper knows must
 * inflate into a binding that holds its views and leaves no binding tags behind. The mapper must
 * refuse roots that belong to other layouts, bound items must follow changes, and bound click
 * listeners must reach a fragment and its host. Layouts are inflated through a themed context
 * built by inflater(). TableHost is a minimal activity that hosts SelectTableFragment and records
 * the table it reports. Databases are set up only by the test that needs them, and closeDatabases
 * clears them after each test.
 */
package jp.co.milarix.backup.databinding;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.milarix.backup.AppDatabases;
import jp.co.milarix.backup.DataBinderMapperImpl;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.model2.BindingItem;
import jp.co.milarix.backup.model2.StorageEntry;
import jp.co.milarix.backup.ui.tables.SelectTableFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class BoundLayoutsTest {

    private static LayoutInflater inflater() {
        // The app theme is applied so that layouts using theme attributes can inflate outside an
        // activity.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.JSBackupAppCompatBaseTheme);
        return LayoutInflater.from(context);
    }

    /** Every layout the mapper knows inflates into its binding, and the binding took up every tagged view. */
    @Test
    public void everyBoundLayoutInflatesIntoItsBinding() throws Exception {
        DataBinderMapperImpl mapper = new DataBinderMapperImpl();
        List<String> checked = new ArrayList<>();
        for (Field f : R.layout.class.getFields()) {
            // The fields of R.layout are static ints, so a null instance is enough to read them.
            int layoutId = f.getInt(null);
            // A layout counts as bound only when the mapper maps its "layout/<name>_0" tag back to
            // the same id; plain layouts are skipped.
            if (mapper.getLayoutId("layout/" + f.getName() + "_0") != layoutId) {
                continue;
            }
            // The parent supplies layout params only; attachToRoot is false, so the root stays
            // detached.
            ViewGroup parent = new FrameLayout(inflater().getContext());
            ViewDataBinding binding = DataBindingUtil.inflate(inflater(), layoutId, parent, false);
            assertNotNull(f.getName(), binding);
            // Getting the same binding back from the root shows that the binding registered itself
            // on its root view.
            assertSame(f.getName(), binding, DataBindingUtil.getBinding(binding.getRoot()));
            assertFalse(f.getName() + " leaves a tagged view unbound", hasBindingTag(binding.getRoot()));
            for (Field v : binding.getClass().getFields()) {
                // Only final View fields are checked; these are the views the binding found by tag
                // or id, and each must be non-null.
                if (View.class.isAssignableFrom(v.getType()) && Modifier.isFinal(v.getModifiers())) {
                    assertNotNull(f.getName() + "." + v.getName(), v.get(binding));
                }
            }
            binding.executePendingBindings();
            // After executePendingBindings, no binding work may remain pending.
            assertFalse(f.getName(), binding.hasPendingBindings());
            checked.add(f.getName());
        }
        // Fails if the mapper matched too few layouts, which would make the loop above pass with
        // nothing checked.
        assertTrue(checked.toString(), checked.contains("menu_top") && checked.contains("item_generation_of_standard_app_selection"));
    }

    /**
     * Depth-first search that stops at the first String tag beginning with "binding_" or
     * "layout/". A binding that consumed its views would have cleared those tags.
     */
    private static boolean hasBindingTag(View view) {
        Object tag = view.getTag();
        if (tag instanceof String && (((String) tag).startsWith("binding_") || ((String) tag).startsWith("layout/"))) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasBindingTag(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A root whose tag names another layout, or no tag at all, is refused; an unknown tag has no layout. */
    @Test
    public void mapperRefusesRootsOfOtherLayouts() {
        DataBinderMapperImpl mapper = new DataBinderMapperImpl();
        View root = new FrameLayout(inflater().getContext());
        // The tag claims menu_top, but the call below asks for menu_pc_sync.
        root.setTag("layout/menu_top_0");
        try {
            mapper.getDataBinder(null, root, R.layout.menu_pc_sync);
            fail("a menu_top root was bound as menu_pc_sync");
        } catch (IllegalArgumentException expected) {
            // The error message must name the layout that was requested.
            assertTrue(expected.getMessage(), expected.getMessage().contains("menu_pc_sync"));
        }
        root.setTag(null);
        try {
            mapper.getDataBinder(null, root, R.layout.menu_top);
            fail("a root without tag was bound");
        } catch (RuntimeException expected) {
            // An untagged root is refused with this exact message.
            assertEquals("view must have a tag", expected.getMessage());
        }
        // An unknown tag maps to 0 rather than throwing.
        assertEquals(0, mapper.getLayoutId("layout/no_such_layout_0"));
        assertEquals(R.layout.menu_top, mapper.getLayoutId("layout/menu_top_0"));
        // The test expects the mapper to report the name "activity" for BR id 2.
        assertEquals("activity", mapper.convertBrIdToString(2));
    }

    /** A bound item shows its label and selection, and a later change of the observable item reaches the view. */
    @Test
    public void boundItemShowsItsValueAndFollowsChanges() {
        StandardAppSelectionItemBinding binding = DataBindingUtil.inflate(inflater(),
                R.layout.item_generation_of_standard_app_selection, null, false);
        BindingItem item = new BindingItem("Contacts", 3);
        binding.setItem(item);
        // Bindings apply only when executed, so the view is read only after this call.
        binding.executePendingBindings();
        TextView label = (TextView) ((ViewGroup) binding.getRoot()).getChildAt(0);
        assertEquals("Contacts", label.getText().toString());
        RadioButton check = binding.checkBox;
        assertFalse(check.isChecked());

        // Changing the observable item only marks the binding as pending; the radio button updates
        // at the next executePendingBindings.
        item.setSelected(true);
        assertTrue(binding.hasPendingBindings());
        binding.executePendingBindings();
        assertTrue(check.isChecked());
    }

    /** A location row names the accounts the next page asks for, each in quotes, and checks the selected entry. */
    @Test
    public void locationRowListsTheAccountsOfTheNextPage() {
        ItemBackupLocationBinding binding = DataBindingUtil.inflate(inflater(), R.layout.item_backup_location, null, false);
        binding.setAccount(new StorageEntry(4, "Dropbox", true, Arrays.asList("a@example.com", "b@example.com")));
        binding.executePendingBindings();
        // The row's children are read by position: 1 holds the storage name, 3 the account text,
        // and 4 the selection radio.
        ViewGroup row = (ViewGroup) binding.getRoot();
        assertEquals("Dropbox", ((TextView) row.getChildAt(1)).getText().toString());
        String page = ((TextView) row.getChildAt(3)).getText().toString();
        assertTrue(page, page.contains("\u201ca@example.com\u201d, \u201cb@example.com\u201d"));
        assertEquals(View.VISIBLE, row.getChildAt(3).getVisibility());
        assertTrue(((RadioButton) row.getChildAt(4)).isChecked());
    }

    /** Host of the table list: it records the table the list reports. */
    public static class TableHost extends FragmentActivity implements SelectTableFragment.TableSelectListener {
        int db;
        String table;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            // The fragment is added into the container by this id.
            container.setId(1);
            setContentView(container);
        }

        @Override
        public void onTableSelected(SelectTableFragment fragment, int db, String tableName) {
            this.db = db;
            this.table = tableName;
        }
    }

    @After
    public void closeDatabases() throws Exception {
        AppDatabases.clear();
    }

    /** Checking a database and tapping a table go through the bound listeners to the fragment and on to its host. */
    @Test
    public void boundListenersReachTheTableFragment() throws Exception {
        // The table list reads the app databases, so they must be set up before the fragment is
        // created.
        AppDatabases.setUp(RuntimeEnvironment.getApplication());
        // setup() takes the activity through creation and resume, so the container exists before
        // the fragment is added.
        TableHost host = Robolectric.buildActivity(TableHost.class).setup().get();
        SelectTableFragment fragment = new SelectTableFragment.SelectTableFragmentBuilder().build();
        // commitNow adds the fragment synchronously, so its view and binding exist on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(1, fragment).commitNow();
        RestoreSourceSelectBinding binding = DataBindingUtil.getBinding(fragment.getView());
        binding.executePendingBindings();

        // Choosing the internal database fills the table list through the bound listener.
        binding.getRoot().findViewById(R.id.radio_internal).performClick();
        binding.executePendingBindings();
        // The table ListView is the second child of the root.
        ListView list = (ListView) ((ViewGroup) binding.getRoot()).getChildAt(1);
        assertTrue(list.getAdapter().getCount() > 0);

        String first = (String) list.getAdapter().getItem(0);
        // Clicking position 0 should report database 1 and that position's table name to the host.
        list.performItemClick(null, 0, 0);
        assertEquals(1, host.db);
        assertEquals(first, host.table);
    }
}
