/*
 * Holds one grid cell's views for an IR command and passes taps on to an OnIRClickListener.
 * bindIRCommand shows the name and the text tag n, and draws an icon from iconIndex only when n is
 * empty. The base image is always switch_off. A tap does nothing unless both a listener and a
 * bound command are present.
 */
package com.norrizo.client.wizards.addird;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallerix.logger.OrLogger;
import com.norrizo.client.Globals;
import com.norrizo.client.R;
import com.norrizo.data.IRCommand;

public class IRCommandRecycleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    ImageView iconImage;
    ImageView baseImage;
    TextView name;
    TextView nTag;
    OnIRClickListener onIRClickListener;
    Context mContext;
    IRCommand irCommand;

    public IRCommandRecycleViewHolder(Context context, View itemView) {
        super(itemView);
        this.mContext = context;
        name = (TextView) itemView.findViewById(R.id.irCommandName);
        nTag = (TextView) itemView.findViewById(R.id.irCommandNTag);
        baseImage= (ImageView) itemView.findViewById(R.id.unitItemValueImage);
        iconImage= (ImageView)itemView.findViewById(R.id.unitItemIcon);
        // The holder handles taps on the whole cell itself.
        itemView.setOnClickListener(this);
    }

    public void bindIRCommand(IRCommand command) {
        // Kept so onClick can pass the bound command to the listener.
        irCommand = command;
        name.setText(command.name);
        nTag.setText(command.n);
        OrLogger.debug("nTag.setText(irCommand.n) : " + command.n);
        // icon
        if(command.n.equals(""))
        {
            // An empty tag means a regular icon, so the drawable is looked up from iconIndex. n
            // must not be null, since equals is called on it.
            this.iconImage.setImageResource(Globals.getDrawableResourceID(this.mContext,command.iconIndex,false));
        }else {
            // Text-tag commands get no icon; clearing it stops a reused cell from showing the
            // previous command's icon.
            this.iconImage.setImageDrawable(null);
        }
        // img
        baseImage.setImageResource(R.drawable.switch_off);
    }

    public void setOnClickListener(OnIRClickListener onIRClickListener) {
        this.onIRClickListener = onIRClickListener;
    }

    @Override
    public void onClick(View v)
    {
        // Holders whose adapter was given no listener ignore taps.
        if (this.onIRClickListener == null)
        {
            return;
        }

        if (irCommand != null)
        {
            onIRClickListener.OnClick(this.irCommand);
        }
    }
}
