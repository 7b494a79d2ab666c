/*
 * Fills the older home screen's tile grid from a fixed title list and turns a tap into the screen
 * chosen by the tile's index. The order of TITLES and the cases in open have to match, because
 * tile i's title and target share index i. Two paths need the context to be a HomeActivity: the
 * sign-in snackbar and the overlay permission check. HeadAdapter reuses this class unchanged.
 */
package com.selteza.mparivahan.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.activity.DlRcInformation;
import com.selteza.mparivahan.activity.HomeActivity;
import com.selteza.mparivahan.activity.OurServices;
import com.selteza.mparivahan.activity.QuestionActivity;
import com.selteza.mparivahan.activity.RoadTax;
import com.selteza.mparivahan.activity.RulesActivity;
import com.selteza.mparivahan.activity.Search_challan_Activity;
import com.selteza.mparivahan.activity.TrafficStatus;
import com.selteza.mparivahan.session.SessionManager;
import com.selteza.mparivahan.utility.AppUtils;

/**
 * The transport services at the head of the older home screen, as tiles. Each opens its screen;
 * pay tax only for a signed-in user (otherwise the home screen's sign-in snackbar). The last, the
 * nearest RTO, opens in the maps app once the overlay permission is there, with the chat head over
 * it to come back: HomeActivity.pendingAction "1" asks the home screen to call startOverlay when
 * the permission screen returns.
 */
public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ViewHolder> {
    /**
     * Nine titles at indices 0 to 8. Index 8, the nearest RTO, has no case of its own and reaches
     * the default branch in open.
     */
    private static final int[] TITLES = {R.string.home_search_challan, R.string.home_pay_tax,
            R.string.traffic_status, R.string.misc_mock_test, R.string.oldhome_road_rules, R.string.our_serv,
            R.string.home_about_rc, R.string.home_about_dl, R.string.misc_nearest_rto};
    private final Context context;
    private final CoordinatorLayout coordinatorLayout;

    public ServiceAdapter(Context context, CoordinatorLayout coordinatorLayout) {
        this.context = context;
        this.coordinatorLayout = coordinatorLayout;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.oldhome_tile, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // An int passed to setText is taken as a string resource id.
        holder.title.setText(TITLES[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at tap time so that a moved tile still opens its own target.
                open(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return TITLES.length;
    }

    private void open(int position) {
        Intent intent;
        switch (position) {
            case 0:
                intent = new Intent(context, Search_challan_Activity.class);
                break;
            case 1:
                // The sign-in flag is read straight from SessionManager's preferences and is false
                // when it was never set, so a fresh install gets the snackbar. "PAYTAX" tells the
                // home screen which service was asked for.
                if (!context.getSharedPreferences(SessionManager.PREF_NAME, Context.MODE_PRIVATE)
                        .getBoolean(SessionManager.KEY_IS_LOGIN, false)) {
                    ((HomeActivity) context).showLoginSnackbar("PAYTAX");
                    return;
                }
                intent = new Intent(context, RoadTax.class);
                break;
            case 2:
                intent = new Intent(context, TrafficStatus.class).putExtra("CALLFROM", "OLD");
                break;
            case 3:
                // The mock test starts at question 0 with a score of 0.
                intent = new Intent(context, QuestionActivity.class).putExtra("QUESTION_ID", 0).putExtra("SCORE", 0);
                break;
            case 4:
                intent = new Intent(context, RulesActivity.class).putExtra("CALLFROM", "OLD");
                break;
            case 5:
                intent = new Intent(context, OurServices.class);
                break;
            case 6:
                // DlRcInformation chooses RC or DL information from the infor extra: "IRC" here
                // and "IDL" in the next case.
                intent = new Intent(context, DlRcInformation.class).putExtra("infor", "IRC");
                break;
            case 7:
                intent = new Intent(context, DlRcInformation.class).putExtra("infor", "IDL");
                break;
            default:
                // Set before the check, since the check may go off to the permission screen; when
                // the permission is already there, the overlay starts right away.
                HomeActivity.pendingAction = "1";
                if (((HomeActivity) context).checkOverlayPermission()) {
                    startOverlay((Activity) context);
                }
                return;
        }
        // Only the cases that break out of the switch reach this line, each with intent set. The
        // sign-in snackbar path and the default branch return earlier.
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }

    /** Puts up the chat head and opens the nearest RTO in the maps app. */
    public void startOverlay(Activity activity) {
        // A new OverlayHelper on each call puts up the chat head and its snackbar before the maps
        // app covers the screen.
        new OverlayHelper(activity, coordinatorLayout).startOverlay(activity);
        // A geo URI with 0,0 and a q query asks a maps app to search for the text. Uri.encode
        // escapes the spaces, giving Nearest%20RTO%20office.
        Intent map = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode("Nearest RTO office")));
        try {
            activity.startActivity(map);
        } catch (ActivityNotFoundException e) {
            AppUtils.showAlert(activity, activity.getString(R.string.oldhome_no_maps), activity.getString(R.string.Ok), "");
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        ViewHolder(View view) {
            super(view);
            title = (TextView) view;
        }
    }
}
