/*
 * Flips a card between its front and back layouts. Each tap plays a 1200 ms FlipInX animation on
 * the card and swaps which of the two views is shown, using the front view's visibility as the
 * only record of which side is up.
 */
package com.selteza.mparivahan.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.LinearLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.selteza.mparivahan.R;

public class DLCard extends AppCompatActivity {
    LinearLayout topView, backView;
    CardView containerCard;

    private void findViews(){
        topView = (LinearLayout) findViewById(R.id.top_view);
        backView = (LinearLayout) findViewById(R.id.back_view);
        containerCard = (CardView) findViewById(R.id.container_card);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dl_details2);
        findViews();
        containerCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // A visible front means the back is shown next; any other state, GONE or INVISIBLE,
               // brings the front back. Both branches play the same animation on the same
               // container, so the flip looks the same in either direction.
               if(topView.getVisibility()==View.VISIBLE){
                    YoYo.with(Techniques.FlipInX).duration(1200).playOn(findViewById(R.id.container_card));
                    backView.setVisibility(View.VISIBLE);
                    topView.setVisibility(View.GONE);
                }else{
                   YoYo.with(Techniques.FlipInX).duration(1200).playOn(findViewById(R.id.container_card));
                    backView.setVisibility(View.GONE);
                    topView.setVisibility(View.VISIBLE);
                 }
            }
        });

    }

}
