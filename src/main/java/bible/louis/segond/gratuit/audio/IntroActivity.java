/*
 * Steps through the slides with one Next button, replacing the single fragment in the container
 * each time. After the last slide it opens the home screen and closes itself. onCreate always
 * starts at slide 0, so a re-created activity begins again from the first slide.
 */
package bible.louis.segond.gratuit.audio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Shows the six permission slides one at a time. Each shown slide is told it is visible, which
 * runs the action stored by the slide before it. The slides request permissions and start the
 * overlay settings themselves, so the framework hands those results straight to the slide.
 */
public class IntroActivity extends BaseActivity {

    private static final int SLIDE_COUNT = 6;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        Button next = findViewById(R.id.intro_next);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With six slides the positions run from 0 to 5. Next on slide 5 opens the home
                // screen instead of building a seventh slide.
                if (position < SLIDE_COUNT - 1) {
                    showSlide(position + 1);
                } else {
                    openHome();
                }
            }
        });

        showSlide(0);
    }

    private void showSlide(int slidePosition) {
        position = slidePosition;
        PermissionSlideFragment slide = PermissionSlideFragment.newInstance(slidePosition, SLIDE_COUNT);
        // commitNow attaches the slide synchronously, so it is already added when
        // setUserVisibleHint runs its stored action.
        getFragmentManager().beginTransaction().replace(R.id.intro_container, slide).commitNow();
        slide.setUserVisibleHint(true);
    }

    private void openHome() {
        Intent intent = new Intent(this, DintelligencSanctifierai.class);
        intent.putExtra("Ref", "IntroActivity");
        startActivity(intent);
        // Finishing removes the intro from the back stack, so Back from the home screen does not
        // return to it.
        finish();
    }
}
