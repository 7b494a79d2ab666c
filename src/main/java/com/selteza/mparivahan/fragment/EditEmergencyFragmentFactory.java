/*
 * Reads the profile kept on the phone once, when the view is built, and writes it back only when
 * the hosting activity calls keepDetails. keepDetails needs the view to exist, since it reads the
 * spinner and fields set in onCreateView.
 */
package com.selteza.mparivahan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.selteza.mparivahan.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * Page 0 of CreateEmergencyProfile: blood group, allergies, medical conditions and medicines,
 * filled from the profile kept on the phone.
 */
public class EditEmergencyFragmentFactory extends Fragment {
    private Spinner bloodGroupSpinner;
    private EditText allergiesEdit, conditionsEdit, medicinesEdit;

    /**
     * The title goes into the arguments bundle under "TITLE", so it is kept when the system
     * recreates the fragment.
     */
    public static EditEmergencyFragmentFactory newInstance(String title) {
        EditEmergencyFragmentFactory fragment = new EditEmergencyFragmentFactory();
        Bundle args = new Bundle();
        args.putString("TITLE", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.emergency_edit_page, container, false);
        bloodGroupSpinner = view.findViewById(R.id.blood_group_spinner);
        allergiesEdit = view.findViewById(R.id.allergies_edit);
        conditionsEdit = view.findViewById(R.id.conditions_edit);
        medicinesEdit = view.findViewById(R.id.medicines_edit);
        JSONObject profile = EmergencyProfileFragment.savedProfile(getActivity());
        // indexOf gives -1 for a group not in the array, including the empty string optString
        // returns for a new profile; Math.max turns that into 0, the prompt item.
        int group = Arrays.asList(getResources().getStringArray(R.array.emergency_blood_groups)).indexOf(profile.optString("bloodGroup"));
        bloodGroupSpinner.setSelection(Math.max(group, 0));
        // optString returns "" for missing keys, so a new profile starts with blank fields.
        allergiesEdit.setText(profile.optString("allergies"));
        conditionsEdit.setText(profile.optString("medicalConditions"));
        medicinesEdit.setText(profile.optString("medicines"));
        return view;
    }

    /**
     * Keeps this page's entries in the profile on the phone. False, with a message, when no blood
     * group is chosen (the first item only asks for one).
     */
    public boolean keepDetails() {
        // Position 0 is the prompt, and -1 means nothing is selected, so both are refused.
        if (bloodGroupSpinner.getSelectedItemPosition() <= 0) {
            Toast.makeText(getActivity(), R.string.emergency_choose_blood_group, Toast.LENGTH_SHORT).show();
            return false;
        }
        // The stored profile is read again and only four keys are replaced, so keys written
        // elsewhere, such as relatives or name, are kept.
        JSONObject profile = EmergencyProfileFragment.savedProfile(getActivity());
        try {
            profile.put("bloodGroup", bloodGroupSpinner.getSelectedItem().toString());
            profile.put("allergies", allergiesEdit.getText().toString().trim());
            profile.put("medicalConditions", conditionsEdit.getText().toString().trim());
            profile.put("medicines", medicinesEdit.getText().toString().trim());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // saveLocally stamps the signed-in user's mobile, which savedProfile needs before it
        // returns this copy.
        EmergencyProfileFragment.saveLocally(getActivity(), profile);
        return true;
    }
}
