/*
 * Lists users fetched through CuInterface and opens either a detail screen or the new-user wizard.
 * Fetched users go into the static userListData, which other screens also read, and are then
 * copied into the adapter through updateList on the UI thread. onAttach starts the first load,
 * pull-to-refresh reloads the full list, and refreshListWithData accepts results passed in from
 * outside. A tap stores the chosen user in NorriZoApp.app.userForActions before starting the
 * detail activity.
 */
package com.norrizo.client.menu.users;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norrizo.client.Globals;
import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.CuResponseHandler;
import com.norrizo.client.widgets.BaseSlideAnimatedFragment;
import com.norrizo.client.wizards.WizardBaseActivity;
import com.norrizo.data.users.Role;
import com.norrizo.data.users.NorriZoUser;

import java.util.ArrayList;

public class UsersFragment extends BaseSlideAnimatedFragment {

    /**
     * Adapter over its own copy of the users; its rows change only when updateList is called.
     */
    protected static class UsersListAdapter extends BaseAdapter {

        private Context mContext;
        private ArrayList<NorriZoUser> userList = new ArrayList<>();
        private LayoutInflater mLayoutInflater;

        public UsersListAdapter(Context context) {
            super();
            mContext = context;
            mLayoutInflater = (LayoutInflater)   mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return userList.size();
        }

        @Override
        public Object getItem(int position) {
            return userList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they do not stay with a user across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UserHolder holder;
            // Rows are reused: a new row is inflated and its views looked up once and stored as
            // the row's tag, and later calls take the holder back from that tag.
            if (convertView == null) {
                convertView =   mLayoutInflater.inflate(R.layout.cell_table_users_list, parent, false);
                holder = new UserHolder();

                holder.nameText = (TextView) convertView.findViewById(R.id.nameTextView);
                holder.typeText = (TextView) convertView.findViewById(R.id.typeUserTextView);
                holder.typeIcon = (ImageView) convertView.findViewById(R.id.typeUserIconView);
                holder.localUserIconView = (ImageView)convertView.findViewById(R.id.localUserIconView);
                holder.remoteEnabledIcon = (ImageView)convertView.findViewById(R.id.remoteEnabledIcon);
                convertView.setTag(holder);
            } else {
                holder = (UserHolder) convertView.getTag();
            }
            holder.update(userList.get(position));
            return convertView;
        }

        public void updateList(ArrayList<NorriZoUser> data) {
            // Takes a shallow clone, so clearing or refilling the static list does not alter the
            // rows until the next call; notifyDataSetChanged then redraws the list.
            userList = (ArrayList<NorriZoUser>) data.clone();
            notifyDataSetChanged();
        }

        public class UserHolder {
            TextView nameText;
            TextView typeText;
            TextView emailText;
            ImageView typeIcon;
            ImageView remoteEnabledIcon;
            ImageView localUserIconView;
            public void update(NorriZoUser user) {
                nameText.setText(user.name);
                // The local-user icon marks the row whose e-mail matches the signed-in user,
                // ignoring case.
                if (Globals.currentUser.email.equalsIgnoreCase(user.email)){
                    localUserIconView.setVisibility(View.VISIBLE);
                }
                else
                    localUserIconView.setVisibility(View.INVISIBLE);
                if ( user.role ==   Role.Administrator) {
                    typeText.setText(mContext.getString(R.string.user_role_administrator));
                    typeIcon.setImageResource(R.drawable.ico_admin);
                } else {
                    typeText.setText(R.string.user_role_user);
                    typeIcon.setImageResource(R.drawable.ico_user);
                }
                // The remote icon is GONE, not INVISIBLE, for users without an account.
                remoteEnabledIcon.setVisibility(user.hasNorriZoAccount() ? View.VISIBLE : View.GONE);
            }
        }


    }

    /**
     * Static and shared: UserInfoFragment.checkAdminLeft counts administrators here, and item
     * clicks index into it. Each successful load clears and refills it, while a failed load leaves
     * the previous contents.
     */
    public static ArrayList<NorriZoUser> userListData = new ArrayList<NorriZoUser>();

    UsersListAdapter listAdapter;
    LinearLayout topPanelLayout;

    SwipeRefreshLayout swipeRefreshLayout ;

    public UsersFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_users, container, false);
        ListView list = (ListView)view.findViewById(R.id.usersListView);

        list.setDivider(null);

        swipeRefreshLayout =(SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A refresh always asks for the full user list, whatever the signed-in user's
                // role.
                CuInterface.getUserList(new CuResponseHandler() {
                    @Override
                    public void onReceive(Object data, boolean error) {
                        if(!error) {
                            userListData.clear();

                            for(NorriZoUser user : (NorriZoUser[]) data) {
                                userListData.add(user);
                            }
                        }

                        // The UI update is skipped if the fragment is detached. Otherwise the
                        // spinner stop and the adapter refresh run on the UI thread even after an
                        // error, showing the unchanged list.
                        if(getActivity()!=null)
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    swipeRefreshLayout.setRefreshing(false);
                                    UsersListAdapter adapt = listAdapter;
                                    adapt.updateList(userListData);
                                    hideProgress();
                                }
                            });
                    }
                });
            }
        });

        listAdapter = new UsersListAdapter(getActivity());
        list.setAdapter(listAdapter);
        // position indexes userListData, which lines up with the rows as long as the adapter
        // received the list after its last change.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(getActivity()!=null) {
                    NorriZoApp.app.userForActions = userListData.get(position);
                    Intent mIntent = new Intent(getActivity(), UserDetailsActivity.class);
                    NorriZoApp.app.startActivityIntent(getActivity(),mIntent);
                }
            }
        });

        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is enabled only when the first row is shown with its top at 0.
                // Scrolled one pixel down, that top is negative and refresh is disabled, and an
                // empty list has no children so it stays disabled.
                boolean enable = false;
                if(view != null && view.getChildCount() > 0){
                    boolean firstItemVisible = view.getFirstVisiblePosition() == 0;
                    boolean topOfFirstItemVisible = view.getChildAt(0).getTop() == 0;
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefreshLayout.setEnabled(enable);
            }
        });

        Button addUserButton = (Button)view.findViewById(R.id.addUserButton);
        topPanelLayout =  (LinearLayout)view.findViewById(R.id.topPanelLayout);
        topPanelLayout.setVisibility(View.VISIBLE);
        addUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vclick) {
                try {
                    // The wizard starts in its new-user mode, passed as the numeric value under
                    // "ExtraWizardMode"; any exception while preparing or starting it is printed
                    // and swallowed.
                    NorriZoApp.app.prepareSwitchForAction(false);
                    android.content.Intent mIntent = new android.content.Intent(getActivity(), WizardBaseActivity.class);
                    mIntent.putExtra("ExtraWizardMode", WizardBaseActivity.ExtraWizardMode.NEW_USER.value);
                    NorriZoApp.app.startActivityIntent(getActivity(), mIntent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        return view;
    }

    /**
     * Same replace-or-keep rule as the fetch callbacks but with no thread switch, so it must be
     * called on the UI thread after onCreateView has set listAdapter. array is read only when
     * error is false.
     */
    public void refreshListWithData(NorriZoUser[] array, boolean error){
        if(!error) {
            userListData.clear();
            for(NorriZoUser user : array) {
                userListData.add(user);
            }
        }

        listAdapter.updateList(userListData);
        hideProgress();

    }


    @Override
    public  void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.i("UsersFragment", "onAttach: " + activity.getClass().getCanonicalName());
        // The progress indicator shows at once and is hidden by whichever response arrives.
        showProgress();

        // Administrators load every user; anyone else receives only their own record, so a
        // successful load leaves just that one entry.
        if (Globals.currentUser.role == Role.Administrator) {
            CuInterface.getUserList(new CuResponseHandler() {
                @Override
                public void onReceive(Object data, boolean error) {
                    if (!error) {
                        userListData.clear();

                        for (NorriZoUser user : (NorriZoUser[]) data) {
                            userListData.add(user);
                        }
                    }
                    // The runnable reads listAdapter when it runs, so the view must have been
                    // created by then; with no activity the list waits for the next load.
                    Activity act = getActivity();
                    if (act != null) {
                        Log.d("getUserList", act.getLocalClassName());
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("updateList", "updateList");
                                UsersListAdapter adapt = listAdapter;
                                adapt.updateList(userListData);
                                hideProgress();
                            }
                        });
                    }
                }
            });
        } else {
            CuInterface.getUserInfo(new CuResponseHandler() {
                @Override
                public void onReceive(Object data, boolean error) {
                    if (!error) {
                        userListData.clear();
                        NorriZoUser user = (NorriZoUser) data;
                        userListData.add(user);
                    }

                    Activity act = getActivity();
                    if (act != null)
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UsersListAdapter adapt = listAdapter;
                                adapt.updateList(userListData);
                                hideProgress();
                            }
                        });
                }
            });
        }
    }

    @Override
    public  void onResume() {
        super.onResume();
    }

}
