/*
 * A bottom navigation bar built from a menu resource. The constructor reads the menu attribute,
 * defaulting to main_menu. NavigationAdapter inflates that menu into Navigation entries, stores
 * them in the outer navigations list, and shows them in a four-column grid. selectedIndex is
 * shared by item binding, clicks and setSelectedIcon, and each change triggers a full rebind. As a
 * NavigationChangeListener, the bar switches between a padded floating style with labels hidden
 * and a docked style with labels shown, and relays floating and scrolling state to the optional
 * scroll listener.
 */
package com.zalraren.imnews.mbcnews.view.navigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalraren.imnews.mbcnews.R;
import com.zalraren.imnews.mbcnews.base.BaseFragment;
import com.zalraren.imnews.mbcnews.view.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class FloatingBottomNavigationView extends LinearLayout implements BaseFragment.NavigationChangeListener {

    public Context context;
    public RecyclerView recyclerView;
    public NavigationAdapter adapter;
    public int selectedIndex = 0;
    public FloatingBottomNavigationItemSelectedListener itemSelectedListener;
    public FloatingNavigationScrollListener scrollListener;
    /**
     * The adapter constructor replaces this list. It must therefore be filled before the adapter
     * is attached, because all binding reads it.
     */
    public List<Navigation> navigations = new ArrayList<>();

    public int menuResId = 0;

    public FloatingBottomNavigationView(Context context) {
        this(context, null);
    }

    @Override
    public void isFloating(boolean floating) {

        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        this.setGravity(Gravity.CENTER);
        // Every style switch centers the content and resets the height to wrap content.
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        int padding = 0;
        if(floating) {
            // Only horizontal padding is applied when floating; docked uses zero.
            padding = (int) context.getResources().getDimension(R.dimen.navigation_margin);
        }
        setPadding(padding, 0, padding, 0);
        setBackgroundResource(floating ? R.drawable.bg_floating_bar: R.drawable.bg_navigation);
        // Labels are shown only in the docked style.
        setLabel(!floating);

        if(scrollListener != null) {
            scrollListener.isFloating(floating);
        }

    }

    @Override
    public void isScrolling(boolean isScroll) {
        if(scrollListener != null) {
            scrollListener.isScrolling(isScroll);
        }
    }

    public void setLabel(boolean isShowLabel) {
        int visibility = isShowLabel ? VISIBLE : GONE;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) return;
        View view = null;
        // Only item views currently laid out are changed, since findViewByPosition returns null
        // for others. Binding does not touch title visibility, so a view keeps whatever was set
        // last.
        for (int i = 0; i < navigations.size(); i++) {
            view = layoutManager.findViewByPosition(i);
            if (view != null) {
                view.findViewById(R.id.navigation_title).setVisibility(visibility);
            }
        }
    }

    public FloatingBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FloatingBottomNavigationView);
        menuResId = typedArray.getResourceId(R.styleable.FloatingBottomNavigationView_menu, R.menu.main_menu);
        typedArray.recycle();

        View root = LayoutInflater.from(getContext()).inflate(R.layout.view_floating_navigation, this);
        recyclerView = root.findViewById(R.id.recyclerView);
        // Four columns means a menu with five items lays out as a row of four plus a row of one.
        recyclerView.setLayoutManager(new GridLayoutManager(this.context, 4));
        // Building the adapter also fills navigations from the menu.
        adapter = new NavigationAdapter(getContext(), menuResId);
        recyclerView.setAdapter(adapter);
    }

    /**
     * This moves the highlight only; no listener is called.
     */
    public void setSelectedIcon(int position) {
        selectedIndex = position;
        adapter.notifyDataSetChanged();
    }


    /**
     * position indexes navigations directly, so it must be within the menu's item count.
     */
    public void setSelectedItem(int position) {
        setSelectedIcon(position);
        if (itemSelectedListener != null) {
            itemSelectedListener.onNavigationItemSelected(navigations.get(position));
        }
    }

    public class NavigationAdapter extends RecyclerView.Adapter {
        public Context context;

        public NavigationAdapter(Context c, int menuResId) {
            context = c;

            List<Navigation> items = new ArrayList<>();

            MenuBuilder menuBuilder = new MenuBuilder(c);
            MenuInflater menuInflater = new MenuInflater(c);
            menuInflater.inflate(menuResId, menuBuilder);

            // Each entry records its menu index as its position, in menu order.
            for (int i = 0; i < menuBuilder.size(); i++) {
                MenuItem menuItem = menuBuilder.getItem(i);
                Navigation navigation = new Navigation(menuItem.getItemId(), i, menuItem.getTitle().toString(), menuItem.getIcon());
                items.add(navigation);
            }

            navigations = items;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_floating_navigation, parent, false);
            return new NavigationViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            NavigationViewHolder vh = (NavigationViewHolder) holder;
            Navigation navigation = navigations.get(position);
            vh.navigation = navigation;
            vh.title.setText(navigation.getTitle());
            vh.icon.setImageDrawable(navigation.getIcon());
            // The selected state lets the item's selector backgrounds and icons show the
            // highlight.
            vh.container.setSelected(position == selectedIndex);
        }

        @Override
        public int getItemCount() {
            return navigations.size();
        }

        public class NavigationViewHolder extends RecyclerView.ViewHolder implements OnClickListener {
            public ConstraintLayout container;
            public FontTextView title;
            public ImageView icon;
            public Navigation navigation;

            public NavigationViewHolder(@NonNull View itemView) {
                super(itemView);

                container = itemView.findViewById(R.id.cl_container);
                title = itemView.findViewById(R.id.navigation_title);
                icon = itemView.findViewById(R.id.navigation_icon);

                container.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Clicks that arrive while the item has no adapter position, such as during a
                // layout change, are ignored.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;

                // The listener is told before any selection change, and for every item, including
                // the shared item.
                if (itemSelectedListener != null) {
                    itemSelectedListener.onNavigationItemSelected(navigations.get(getAdapterPosition()));
                }

                // The alarm item swaps its stored icon for the off selector and becomes selected.
                // The shared item leaves the selection where it was. Every other item simply
                // becomes selected.
                if(navigation.getItemId() == R.id.menu_alarm) {
                    navigations.get(getAdapterPosition()).setIcon(getResources().getDrawable(R.drawable.selector_menu_alarm_off));
                    container.setSelected(true);
                    selectedIndex = getAdapterPosition();
                } else if(navigation.getItemId() == R.id.menu_shared) {

                } else {
                    selectedIndex = getAdapterPosition();
                }

                // Rebinding everything clears the old highlight, draws the new one and shows any
                // swapped icon.
                notifyDataSetChanged();
            }
        }
    }

    public class Navigation {
        public int itemId;
        public int position;
        public String title;
        public Drawable icon;

        public Navigation(int id, int index, String menuTitle, Drawable menuIcon) {
            itemId = id;
            position = index;
            title = menuTitle;
            icon = menuIcon;
        }

        public Drawable getIcon() {
            return icon;
        }

        public int getItemId() {
            return itemId;
        }

        public int getPosition() {
            return position;
        }

        public String getTitle() {
            return title;
        }

        public void setIcon(Drawable icon) {
            this.icon = icon;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    public void setOnItemSelectedListener(FloatingBottomNavigationItemSelectedListener l) {
        itemSelectedListener = l;
    }

    public void setOnScrollListener(FloatingNavigationScrollListener l) {
        scrollListener = l;
    }

    public interface FloatingBottomNavigationItemSelectedListener {
        void onNavigationItemSelected(@NonNull Navigation navigation);
    }
}
