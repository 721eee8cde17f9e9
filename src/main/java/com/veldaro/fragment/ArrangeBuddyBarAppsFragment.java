/*
 * Lets the user reorder the app entries saved for either the buddy bar or the selection bar,
 * picked by the tag the fragment was added with. onCreateView reads the stored list from
 * AppPreferences and hands it to ArrangeBuddyBarAppDataAdapter. It also attaches an
 * ItemTouchHelper so rows can be dragged. The adapter calls back into this fragment to start a
 * drag or to open the in-app page, and that second call is passed on to the listener given to the
 * constructor.
 */
package com.veldaro.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.veldaro.adapter.ArrangeBuddyBarAppDataAdapter;
import com.veldaro.component.OnStartDragListener;
import com.veldaro.component.RecyclerDividerItemDecoration;
import com.veldaro.component.SimpleItemTouchHelperCallback;
import com.veldaro.helper.MenuBuddyBarHelper;
import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.Setting;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.SubscriptionDetail;
import com.veldaro.pastelkeyboard.R;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class ArrangeBuddyBarAppsFragment extends Fragment implements OnStartDragListener, ArrangeBuddyBarAppDataAdapter.ArrangeSettingListener {
    /**
     * The fragment's tag selects the list to edit, and any tag other than TAG_FRAGMENT_BUDDY_BAR
     * is treated as the selection bar.
     */
    public static final String TAG_FRAGMENT_BUDDY_BAR = "TAG_FRAGMENT_BUDDY_BAR";
    public static final String TAG_FRAGMENT_SELECTION_BAR = "TAG_FRAGMENT_SELECTION_BAR";

    private RecyclerView mRecyclerViewApps;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Set once in the constructor and only used to forward toInAppPage from the adapter.
     */
    private ArrangeBuddyBarAppDataAdapter.ArrangeSettingListener mListener;

    public ArrangeBuddyBarAppsFragment(ArrangeBuddyBarAppDataAdapter.ArrangeSettingListener listener) {
        mListener = listener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so whatever prepareBuddyBarApp does to the stored app data
        // happens before the list is read there.
        Setting.prepareBuddyBarApp(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_arrange_app, container, false);

        //bind control
        mRecyclerViewApps = (RecyclerView) view.findViewById(R.id.recycler_view_arrange_app);

        //prepare data for adapter
        AppPreferences appPreference = AppPreferences.defaultPreferences(getContext());
        // Gson needs this TypeToken to rebuild a generic List<Map> from the stored preference
        // value.
        Type listOfObject = new TypeToken<List<Map>>() {
        }.getType();

        // This one flag chooses both the preference key that is read and the mode passed to the
        // adapter.
        boolean isBuddyBar = getTag().equals(TAG_FRAGMENT_BUDDY_BAR); //check whether this tab is for Buddy Bar or Selection Bar

        SubscriptionDetail subscriptionDetail = StoreManager.getUserSubscriptionDetail();
        // Only the buddy bar list goes through rearrangeBuddyBarOnOff, and it gets the
        // subscription flag, which is false when no subscription detail is stored. The selection
        // bar list is shown exactly as it was saved.
        List<Map> selectedApps = isBuddyBar ?
                MenuBuddyBarHelper.rearrangeBuddyBarOnOff((List<Map>) appPreference.getObject("SettingArrangeMenubar", listOfObject), true, subscriptionDetail != null && subscriptionDetail.isSubscriptionActive()) :
                (List<Map>) appPreference.getObject("SettingArrangeSelectionBar", listOfObject);
        // The fragment is passed twice, once as the drag starter and once as the settings listener
        // that receives toInAppPage.
        ArrangeBuddyBarAppDataAdapter adapter = new ArrangeBuddyBarAppDataAdapter(getContext(), selectedApps, this, isBuddyBar, subscriptionDetail != null && subscriptionDetail.isSubscriptionActive(), this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerViewApps.setLayoutManager(linearLayoutManager);
        mRecyclerViewApps.setHasFixedSize(true);
        Drawable dividerDrawable = getContext().getDrawable(R.drawable.list_divider);
        mRecyclerViewApps.addItemDecoration(new RecyclerDividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL, 0, dividerDrawable));

        mRecyclerViewApps.setAdapter(adapter);
        // mItemTouchHelper is assigned only here, so onStartDrag can only run once the view has
        // been created.
        ItemTouchHelper.Callback callback =
                new SimpleItemTouchHelperCallback(adapter, false);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerViewApps);

        return view;
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Hands the pressed row to the helper attached in onCreateView, which then moves it
        // through the adapter callback.
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void toInAppPage() {
        mListener.toInAppPage();
    }
}
