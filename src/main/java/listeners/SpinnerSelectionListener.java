package listeners;

import android.view.View;
import android.widget.AdapterView;

import dormetix.videocutter.audiovideocutter.video.activity.ActivityVideoToMp3;

/**
 * Choices of the video-to-MP3 screen. Kind 0, the format spinner: "MP3" or "AAC". Kind 1, the
 * bitrate spinner: rows 0-6 are CBR 320k..32k; rows 7-9 are VBR, whose LAME quality level
 * (10 - qualityIndex) is 1, 6 and 9 (about 221, 114 and 55 kbps).
 */
public class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    private static final String[] CBR_RATES = {"320k", "256k", "192k", "128k", "96k", "64k", "32k"};
    private static final int[] VBR_QUALITY_INDEX = {9, 4, 1};
    private final ActivityVideoToMp3 activity;
    private final int kind;

    public SpinnerSelectionListener(ActivityVideoToMp3 activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (kind == 0) {
            activity.format = parent.getItemAtPosition(position).toString();
        } else if (position < CBR_RATES.length) {
            activity.bitrateMode = "CBR";
            activity.bitrate = CBR_RATES[position];
        } else {
            activity.bitrateMode = "VBR";
            activity.qualityIndex = VBR_QUALITY_INDEX[position - CBR_RATES.length];
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
