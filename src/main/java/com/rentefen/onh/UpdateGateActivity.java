package com.rentefen.onh;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Shows one of two bottom panels depending on the boolean "force" extra. An intent without that
 * extra counts as not forced.
 */
public class UpdateGateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Initialise the layout
        setContentView(R.layout.update_gate);

        //Get the update type
        Boolean force = getIntent().getBooleanExtra("force", false);

        //get the button which is the same for both types
        final Button continueButton = (Button) findViewById(R.id.continue_button);

        //If the force param is set to true, show the according layout and hide the other
        if (force) {
            final LinearLayout bottomViewUpdate = (LinearLayout) findViewById(R.id.bottom_view_update);
            bottomViewUpdate.setVisibility(View.GONE);
        } else {
            //if not forced, set the on click listener on the button going to the start up activity
            final LinearLayout bottomViewForce = (LinearLayout) findViewById(R.id.bottom_view_force);
            bottomViewForce.setVisibility(View.GONE);

            // Only the non-forced variant wires the continue button, so in the forced layout
            // tapping it does nothing here.
            continueButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(UpdateGateActivity.this, StartUpActivity.class);
                    startActivity(intent);
                }
            });
        }

    }

}
