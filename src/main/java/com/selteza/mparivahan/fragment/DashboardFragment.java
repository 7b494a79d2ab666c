package com.selteza.mparivahan.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.database.DatabaseHelper;
import com.selteza.mparivahan.model.DlInfo;
import com.selteza.mparivahan.model.RcInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The home screen's first tab: the user's own RCs and DLs stored on the device, one row each
 * (number; owner or holder and details). Each refresh also puts the stored counts into the home
 * screen's count row. The RC and DL tabs show one kind each and add a field that finds a stored
 * document by its number.
 */
public class DashboardFragment extends Fragment {
    private static final Gson GSON = new Gson();
    private final List<String[]> rows = new ArrayList<>();
    private ListView list;
    private TextView emptyText;
    private EditText finder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dash, container, false);
        list = (ListView) view.findViewById(R.id.dash_list);
        emptyText = (TextView) view.findViewById(R.id.dash_empty);
        emptyText.setText(emptyMessage());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /** Reloads the stored documents and the home screen's counts. */
    public void refresh() {
        if (getView() == null) {
            return;
        }
        DatabaseHelper database = DatabaseHelper.getInstance(getActivity());
        rows.clear();
        addRows(database, rows);
        setCount(R.id.my_rc_count, database.getMyRcCount());
        setCount(R.id.my_dll_count, database.getDlCount());
        setCount(R.id.shared_rc_count, database.getSharedRcCount());
        setCount(R.id.received_rc_count, database.getReceivedRcCount());
        show(finder == null ? "" : finder.getText().toString());
    }

    protected int emptyMessage() {
        return R.string.home_no_saved_documents;
    }

    protected void addRows(DatabaseHelper database, List<String[]> rows) {
        addRcRows(database, rows);
        addDlRows(database, rows);
    }

    /**
     * Shows the number field; typing in it keeps the rows whose number contains the text, and a
     * text that no row has marks the field with noMatch.
     */
    protected EditText enableFinder(View view, int hint, final int noMatch) {
        finder = (EditText) view.findViewById(R.id.dash_number);
        finder.setVisibility(View.VISIBLE);
        finder.setHint(hint);
        finder.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                finder.setError(show(s.toString()) ? null : getString(noMatch));
            }
        });
        return finder;
    }

    /** Lists the rows whose number contains text (all rows for an empty text); false when none does. */
    private boolean show(String text) {
        String key = plain(text);
        final List<String[]> shown = new ArrayList<>();
        for (String[] row : rows) {
            if (plain(row[0]).contains(key)) {
                shown.add(row);
            }
        }
        list.setAdapter(new ArrayAdapter<String[]>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, shown) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(android.R.id.text1)).setText(shown.get(position)[0]);
                ((TextView) row.findViewById(android.R.id.text2)).setText(shown.get(position)[1]);
                return row;
            }
        });
        emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        return key.isEmpty() || !shown.isEmpty();
    }

    private static String plain(String number) {
        return number == null ? "" : number.replaceAll("[\\s-]", "").toUpperCase(Locale.US);
    }

    /** The parts that have text, joined by " · ". */
    private static String details(String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (part != null && part.length() > 0) {
                text.append(text.length() > 0 ? " · " : "").append(part);
            }
        }
        return text.toString();
    }

    /** Two digits, as the home screen shows counts: 7 shows as "07". */
    private void setCount(int id, int count) {
        TextView view = getActivity() == null ? null : (TextView) getActivity().findViewById(id);
        if (view != null) {
            view.setText(String.format(Locale.US, "%02d", count));
        }
    }

    /** The user's own RCs, by number. */
    protected static void addRcRows(DatabaseHelper database, List<String[]> rows) {
        Cursor cursor = database.getReadableDatabase().rawQuery(
                "SELECT rc_json FROM rc WHERE rc_type = ? ORDER BY reg_no", new String[]{String.valueOf(DatabaseHelper.RC_MY)});
        try {
            while (cursor.moveToNext()) {
                RcInfo rc = GSON.fromJson(cursor.getString(0), RcInfo.class);
                rows.add(new String[]{rc.getRegistrationNo(), details(rc.getOwnerName(), rc.getMakerModel(), rc.getValidUpto())});
            }
        } finally {
            cursor.close();
        }
    }

    /** The stored DLs, latest first. */
    protected static void addDlRows(DatabaseHelper database, List<String[]> rows) {
        Cursor cursor = database.getReadableDatabase().rawQuery("SELECT dl_json FROM dl ORDER BY saved_at DESC", null);
        try {
            while (cursor.moveToNext()) {
                DlInfo dl = GSON.fromJson(cursor.getString(0), DlInfo.class);
                rows.add(new String[]{dl.getDlNumber(), details(dl.getName(), dl.getVehicleClass(), dl.getValidTill())});
            }
        } finally {
            cursor.close();
        }
    }
}
