/*
 * Shows a dialog listing cameras found on the network and starts the add-camera wizard, either for
 * a chosen camera or, through the custom button, with no camera. The inner adapter reads the
 * dialog's own discoveredCameras list, so the list shown and the list indexed on click are the
 * same object. Either route launches WizardBaseActivity in new-camera mode, turns off the home
 * fragment's edit state and dismisses the dialog; the close button only dismisses.
 */
package com.norrizo.client.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrizo.client.HomeFragment;
import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.wizards.WizardBaseActivity;
import com.norrizo.data.CuData;

import java.util.ArrayList;

public class SelectDiscoveredCameraDialog extends Dialog {
    
    /**
     * Used by the adapter's count, getItem and getView and by the item-click handler; set from the
     * constructor argument.
     */
    private ArrayList<DiscoveredCamera> discoveredCameras;
    
    protected class DiscoveredCameraListAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater layoutInflater;
        
        public DiscoveredCameraListAdapter(Context context) {
            super();
            this.context = context;
            layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        @Override
        public int getCount() {
            return discoveredCameras.size();
        }
        
        @Override
        public Object getItem(int position) {
            return discoveredCameras.get(position);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CameraItemHolder holder;
            // Same recycling pattern: a new row looks up its two text views once and stores them
            // in the tag, and a reused row reads them back.
            if (convertView == null) {
                convertView = (RelativeLayout) layoutInflater.inflate(R.layout.camera_list_item, parent, false);
                holder = new CameraItemHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.cameraListItemName);
                holder.urlText = (TextView) convertView.findViewById(R.id.cameraListItemURL);
                
                convertView.setTag(holder);
            } else {
                holder = (CameraItemHolder) convertView.getTag();
            }

            holder.update(discoveredCameras.get(position));
            return convertView;
        }
        
        public void updateList(ArrayList<CuData> list) {
        	discoveredCameras = (ArrayList<DiscoveredCamera>) list.clone();
            this.notifyDataSetChanged();
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        public class CameraItemHolder {
            TextView nameText;
            TextView urlText;
            
            public void update(DiscoveredCamera camera) {
                nameText.setText(camera.getName());
                urlText.setText(camera.getUrl());
            }
        }
    }
	
	public SelectDiscoveredCameraDialog(final Activity context, final HomeFragment homeFragment, ArrayList<DiscoveredCamera> discoveredCameras) {
		super(context, R.style.switchDialog);
		this.discoveredCameras = discoveredCameras;
		setContentView(R.layout.dialog_select_camera);
		
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // The window takes six sevenths of the screen width and four fifths of the height; a 1080
        // by 1920 screen gives 925 by 1536 pixels after integer division.
        getWindow().setLayout((width * 6 / 7), (height * 4 / 5));
        
        final Button addCustomCameraButton = (Button) findViewById(R.id.addCustomCameraButton);
        final ImageButton closeButton = (ImageButton) findViewById(R.id.close);
        final ListView listView = (ListView) findViewById(R.id.cameraListView);
        listView.setDividerHeight(1);
        listView.setAdapter(new DiscoveredCameraListAdapter(context));
        
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The ListView position indexes discoveredCameras directly, so the adapter and this
            // handler must see the same rows.
            navigateToAddNewCameraWizard(this.discoveredCameras.get(position), context, homeFragment);
        });
        
        addCustomCameraButton.setOnClickListener(view -> {
            // A null camera makes the wizard start without the discoveredCamera extra.
            navigateToAddNewCameraWizard(null, context, homeFragment);
        });
        
        closeButton.setOnClickListener(view -> {
            this.dismiss();
        });
    }
    
    private void navigateToAddNewCameraWizard(final DiscoveredCamera discoveredCamera, Activity context, HomeFragment homeFragment) {
        try {
            Intent intent;
            intent = new Intent(context, WizardBaseActivity.class);
            intent.putExtra("ExtraWizardMode", WizardBaseActivity.ExtraWizardMode.NEW_CAMERA.value);
            if (discoveredCamera != null) {
                // Because DiscoveredCamera is Serializable, it can be put into the Intent as an
                // extra.
                intent.putExtra("discoveredCamera", discoveredCamera);
            }
            NorriZoApp.app.startActivityIntent(context, intent);
            // The edit state is cleared and the dialog closed only after the start call returns.
            // If anything in the block throws, the stack trace is printed and the dialog stays
            // open.
            homeFragment.setEditState(false);
            this.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
