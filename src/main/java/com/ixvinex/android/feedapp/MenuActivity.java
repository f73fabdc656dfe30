/*
 * Builds the main menu's five entries, shows them through the inner adapter and opens the matching
 * screen when an enabled entry is tapped. Each entry's id is its index into SCREENS, so the order
 * of the list, the ids and the array must agree. Back leaves the menu for the login screen.
 */
package com.ixvinex.android.feedapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvinex.android.feedapp.helpers.Helper;
import com.ixvinex.android.feedapp.objects.CustomMenuObject;

import java.util.ArrayList;

/**
 * The main menu, reached after login. Each entry opens one screen of the app.
 */
public class MenuActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Indexed by CustomMenuObject.getId(). An id outside 0 to 4 would throw
     * ArrayIndexOutOfBoundsException in onItemClick.
     */
    private static final Class[] SCREENS = {OrderFodderActivity.class, OrdersActivity.class,
            MinkWeightActivity.class, MySiteActivity.class, OtherWaresActivity.class};

    /**
     * The adapter takes this same list as its backing data, so onCreate fills it before the
     * adapter is set.
     */
    private ArrayList<CustomMenuObject> menuObjects = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        Helper.setupToolBar(this, R.id.toolbar, 0xFF0070BB, 0xFF0A4EA3);

        // The last argument is the index into SCREENS: 0 opens OrderFodderActivity and 4 opens
        // OtherWaresActivity.
        menuObjects.add(new CustomMenuObject(getString(R.string.order_feed), R.drawable.icon_ordered, CustomMenuObject.ImageFormat.EQUAL, 0));
        menuObjects.add(new CustomMenuObject(getString(R.string.orders), R.drawable.icon_list, CustomMenuObject.ImageFormat.EQUAL, 1));
        menuObjects.add(new CustomMenuObject(getString(R.string.mink_weight), R.drawable.icon_animal_weight, CustomMenuObject.ImageFormat.EQUAL, 2));
        menuObjects.add(new CustomMenuObject(getString(R.string.my_site), R.drawable.icon_message_notification, CustomMenuObject.ImageFormat.EQUAL, 3));
        menuObjects.add(new CustomMenuObject(getString(R.string.other_wares), R.drawable.icon_delivered, CustomMenuObject.ImageFormat.EQUAL, 4));

        ListView lvMenu = findViewById(R.id.lvMenu);
        lvMenu.setAdapter(new MenuObjectAdapter());
        lvMenu.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i is also the list index, because the adapter shows menuObjects in order and
        // adds no header rows.
        CustomMenuObject menuObject = menuObjects.get(i);
        // Taps on disabled entries do nothing.
        if (menuObject.isEnabled()) {
            // For example, the my site entry has id 3, which selects SCREENS[3], MySiteActivity.
            Class screen = SCREENS[menuObject.getId()];
            // Other wares has no Back handling of its own, so the menu stays beneath it.
            if (screen == OtherWaresActivity.class)
                startActivity(new Intent(this, screen));
            else
                Helper.goToActivity(this, screen);
        }
    }

    /**
     * Back always opens the login screen, through the same helper that the entries use.
     */
    @Override
    public void onBackPressed() {
        Helper.goToActivity(this, LoginActivity.class);
    }

    private class MenuObjectAdapter extends ArrayAdapter<CustomMenuObject> {
        MenuObjectAdapter() {
            // Passing menuObjects makes the adapter's count follow that list.
            super(MenuActivity.this, R.layout.row_menu_object, menuObjects);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // A new row is inflated only when the ListView has no recycled view to reuse. A
            // recycled row still holds its old values, so every field below is set again for each
            // position.
            if (convertView == null) {
                convertView = LayoutInflater.from(MenuActivity.this).inflate(R.layout.row_menu_object, parent, false);
            }
            CustomMenuObject menuObject = menuObjects.get(position);
            ((ImageView) convertView.findViewById(R.id.image)).setImageResource(menuObject.getImage());
            ((TextView) convertView.findViewById(R.id.text)).setText(menuObject.getTitle());
            TextView bubble = convertView.findViewById(R.id.bubble);
            // GONE rather than INVISIBLE, so a hidden bubble takes up no space. Its text is set
            // either way.
            bubble.setVisibility(menuObject.showBubble() ? View.VISIBLE : View.GONE);
            bubble.setText(String.valueOf(menuObject.getBubbleNumber()));
            // Disabled rows are drawn as disabled, which matches the isEnabled check in
            // onItemClick.
            convertView.setEnabled(menuObject.isEnabled());
            return convertView;
        }
    }
}
