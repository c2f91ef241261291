/* Stand-in for the CountdownView library: start(ms) counts down each second and shows the time left. */
package cn.iwgang.countdownview;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

public class CountdownView extends TextView {

    private CountDownTimer timer;

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start(long millisecond) {
        if (timer != null) {
            timer.cancel();
        }
        show(millisecond);
        timer = new CountDownTimer(millisecond, 1000) {
            public void onTick(long left) {
                show(left);
            }

            public void onFinish() {
                show(0);
            }
        }.start();
    }

    private void show(long millisecond) {
        long s = millisecond / 1000;
        // The format here is fixed, whereas the library's view takes the units and suffixes it
        // shows from layout attributes.
        setText(String.format(Locale.US, "%dd %02dh %02dm %02ds", s / 86400, s / 3600 % 24, s / 60 % 60, s % 60));
    }
}
