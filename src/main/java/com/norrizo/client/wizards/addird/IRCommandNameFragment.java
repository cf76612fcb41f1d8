/*
 * Form for one IR command: a name, plus either a regular icon picked from the "All" icon grid or a
 * short text tag. setNewIRCommandAction must be called before the view is created, because
 * onCreateView reads the action and its params. The form is filled from the params' command, and
 * the tag on comboTypes (REG_ICON_TAG or TEXT_ICON_TAG) records the chosen mode. On Next the
 * values are written into the command and the action runs; its OnActionFinished callback either
 * shows a failure toast or closes the host activity. Delete runs deleteAction and closes at once.
 */
package com.norrizo.client.wizards.addird;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norrizo.client.R;
import com.norrizo.client.cuInterface.protocol.ir.AddIRCommandParams;
import com.norrizo.client.wizards.BaseWizardFragment;
import com.norrizo.client.wizards.model.SwitchIcon;
import com.norrizo.data.IRCommand;

public class IRCommandNameFragment extends BaseWizardFragment {
    EditText commandNameEditText;

    AddIRCommandParams currentIRCommandParams;

    LinearLayout commandTagField;
    EditText comboTypes;

    EditText commandTagName;

    GridView iconsGridView;

    Button nextButton;
    Button deleteButton;

    SwitchIconsGridAdapter switchIconsGridAdapter;
    /**
     * Values stored as the tag of comboTypes to record which icon mode is showing.
     */
    final int REG_ICON_TAG=0;
    final int TEXT_ICON_TAG=1;



    NewIRCommandAction newIRCommandAction;

    public IRCommandNameFragment setNewIRCommandAction(NewIRCommandAction newIRCommandAction) {
        this.newIRCommandAction = newIRCommandAction;
        // Edits happen in place on the action's own params object.
        currentIRCommandParams = (AddIRCommandParams) newIRCommandAction.mAddIRCommandParams;
        return this;
    }


    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_ircommand_name, container, false);
        super.init(true, true);

        setTitleText(newIRCommandAction.getActionTitle(getActivity()));

        nextButton = (Button) rootView.findViewById(R.id.nextButton);
        deleteButton = (Button) rootView.findViewById(R.id.delete_action_Button);

        // The delete button appears only when the action says the command can be deleted.
        if (newIRCommandAction.isDeleteable()) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        commandNameEditText = (EditText) rootView.findViewById(R.id.commandNameEditText);

        commandTagField = (LinearLayout) rootView.findViewById(R.id.ir_command_tag_name_field);
        commandTagName = (EditText) rootView.findViewById(R.id.commandNameTagEditText);

        iconsGridView = (GridView) rootView.findViewById(R.id.iconsGridView);
        // A transparent selector hides the grid's own highlight; the adapter shows the selection
        // through selectedItemIndex.
        iconsGridView.setSelector(new ColorDrawable(0x00000000));

        switchIconsGridAdapter = new SwitchIconsGridAdapter(getActivity(), SwitchIcon.SWITCH_ICONS_DICTIONARY.get("All"));

        iconsGridView.setAdapter(switchIconsGridAdapter);

        // Stores the icon's iconIndex, not the grid position, as the selection.
        iconsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((SwitchIconsGridAdapter) parent.getAdapter()).selectedItemIndex = ((SwitchIcon) parent.getAdapter().getItem(position)).iconIndex;
                ((SwitchIconsGridAdapter) parent.getAdapter()).notifyDataSetChanged();
            }
        });

        comboTypes = (EditText) rootView.findViewById(R.id.comboTypes);
        comboTypes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // The tag is always set by initIRCommandFragment before a click can happen; each
                // tap switches between the two modes.
                if( ((Integer)comboTypes.getTag()) ==REG_ICON_TAG){
                    comboTypes.setTag(TEXT_ICON_TAG);
                }
                else{
                    comboTypes.setTag(REG_ICON_TAG);
                }

                updateIconComboTypeView();
            }

        });

        // Must run after comboTypes and the grid exist, and before Next can be pressed, because
        // both handlers unbox the tag it sets.
        initIRCommandFragment();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validate name tag
                if( ((Integer)comboTypes.getTag()) ==TEXT_ICON_TAG &&  !IRCommand.isTagValid(commandTagName.getText().toString()) ){
                    // In text mode an invalid tag blocks saving; in regular icon mode the tag is
                    // not checked.
                    Toast.makeText(getActivity(), getString(R.string.ir_text_icon_length),
                            Toast.LENGTH_LONG).show();
                }else{
                    preformDoneOperation();
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)

            {
                // The screen closes right after deleteAction is called, without waiting for any
                // result.
                newIRCommandAction.deleteAction();
                finishBaseActivity();
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hideKeyboard();
    }

    private void preformDoneOperation() {
        // A name that is empty or only spaces, such as "  ", trims to length 0. It shows an error
        // on the field and nothing is saved.
        if (commandNameEditText.getText().toString().trim().length() == 0) {
            commandNameEditText.setError(IRCommandNameFragment.this.getString(R.string.hint_error_input_name));
        } else {
            hideKeyboard();
            boolean isRegIcon= ((Integer)comboTypes.getTag()) ==REG_ICON_TAG;

            // The name is saved as typed, without trimming.
            currentIRCommandParams.irCommand.setName(commandNameEditText.getText().toString());
            // Regular mode stores an empty tag and the selected iconIndex; text mode stores the
            // tag with iconIndex -1. initIRCommandFragment and the list cell read this same
            // encoding back.
            currentIRCommandParams.irCommand.setN(isRegIcon ?  "": commandTagName.getText().toString());
            currentIRCommandParams.irCommand.setIconIndex(isRegIcon ? ((SwitchIconsGridAdapter) iconsGridView.getAdapter()).selectedItemIndex:-1);
            newIRCommandAction.mAddIRCommandParams  = currentIRCommandParams;

            newIRCommandAction.setmOnActionFinished(new NewIRCommandAction.OnActionFinished() {
                @Override
                public void onFinished(final boolean errorFlag) {
                    // The fragment may be detached by the time the result arrives, so a null
                    // activity drops the result.
                    final Activity activity = IRCommandNameFragment.this.getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (errorFlag) {
                                    Toast.makeText(activity, IRCommandNameFragment.this.getString(R.string.operation_failed), Toast.LENGTH_LONG).show();
                                } else {
                                    IRCommandNameFragment.this.finishBaseActivity();
                                }
                            }
                        });
                    }
                }
            });
            // Runs only after the finish listener is set, so the result is delivered.
            newIRCommandAction.action();
        }
    }

    private void updateIconComboTypeView() {
        if( ((Integer)comboTypes.getTag()) ==REG_ICON_TAG){
            comboTypes.setText(getString(R.string.sw_ir_regular_icon));  ;
            commandTagField.setVisibility(View.GONE);
            iconsGridView.setVisibility(View.VISIBLE);


        }
        else{
            comboTypes.setText(getString(R.string.sw_ir_text_icon));
            commandTagField.setVisibility(View.VISIBLE);
            iconsGridView.setVisibility(View.GONE);
        }

    }


    private void initIRCommandFragment() {
        // A non-negative iconIndex means regular icon mode; a negative one means the command uses
        // the text tag n.
        if (currentIRCommandParams.irCommand.iconIndex >= 0) {
            switchIconsGridAdapter.selectedItemIndex= currentIRCommandParams.irCommand.iconIndex;
            switchIconsGridAdapter.notifyDataSetChanged();
            // Posted so the scroll happens after the grid has laid out its items.
            iconsGridView.post(new Runnable() {
                @Override
                public void run() {
                    iconsGridView.smoothScrollToPosition(switchIconsGridAdapter.selectedItemIndex);
                }
            });
            comboTypes.setTag(REG_ICON_TAG);
        } else {
            commandTagName.setText(currentIRCommandParams.irCommand.n);
            comboTypes.setTag(TEXT_ICON_TAG);
        }
        updateIconComboTypeView();
        commandNameEditText.setText(currentIRCommandParams.irCommand.name);
    }

        private void hideKeyboard() {
            // Asks the window to keep the soft keyboard hidden.
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

}
