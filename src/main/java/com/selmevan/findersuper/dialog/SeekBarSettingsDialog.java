/*
 * Builds a dialog with two seek bars, quality and scale, whose labels show converted values while
 * the bars move. The bars' raw progress values are loaded from and saved to PreferenceStore; the
 * conversions toPercent and toScale are used only for display. Confirming saves both values, sets
 * AppConfig.searchType and sends message 251 to the handler from the constructor. The reset action
 * sets fixed progress values and refreshes the labels directly, since this dialog has no
 * updateState.
 */
package com.selmevan.findersuper.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selmevan.findersuper.AppConfig;
import com.selmevan.findersuper.PreferenceStore;
import com.selmevan.findersuper.R;
import com.selmevan.findersuper.ui.helper.DialogHelper;
import com.selmevan.findersuper.util.ViewUtils;

public final class SeekBarSettingsDialog extends ContentDialog {
    // Controllers
    private SeekBar qualitySeekBar;
    private SeekBar scaleSeekBar;

    private TextView qualityLabel;
    private TextView scaleLabel;

    public SeekBarSettingsDialog(Context context, Handler resultHandler) {
        super(context, 131, resultHandler);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View content = inflater.inflate(R.layout.py, null, false);

        // Reset touches only the bars and labels, so it needs no button-state refresh here.
        DialogHelper.setVisible(ViewUtils.createActionButton(findViewById(R.id.om),
                true, R.drawable.wp, R.string.qi, new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        resetDefaults();
                    }
                }), true);

        // The labels are assigned before the bars get listeners, so every progress callback finds
        // its label set.
        this.qualityLabel = content.findViewById(R.id.ds);
        ViewUtils.applyTheme(this.qualityLabel);
        this.scaleLabel = content.findViewById(R.id.rs);
        ViewUtils.applyTheme(this.scaleLabel);
        this.qualitySeekBar = content.findViewById(R.id.qs);
        this.qualitySeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(
                            SeekBar seekBar, int progress, boolean fromUser) {
                        updateQualityLabel();
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {}

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {}
                });
        this.scaleSeekBar = content.findViewById(R.id.fs);
        this.scaleSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(
                            SeekBar seekBar, int progress, boolean fromUser) {
                        updateScaleLabel();
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {}

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {}
                });

        PreferenceStore.loadSettings(context, this.qualitySeekBar, this.scaleSeekBar);
        // A loaded value equal to the bar's start fires no listener, so the labels are set here.
        updateQualityLabel();
        updateScaleLabel();

        setTitle(context.getString(R.string.yi));
        setContent(content);

        setNegativeButton(context.getString(R.string.bw), new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ViewUtils.dismissDialog(getOwnerActivity(), resultCode);
                if (qualitySeekBar == null || scaleSeekBar == null) {
                    return;
                }
                // Raw progress is stored, not the percent or scale shown in the labels, so the
                // same conversions apply again when the values are loaded.
                PreferenceStore.saveSettings(getContext(), qualitySeekBar.getProgress(),
                        scaleSeekBar.getProgress());
                AppConfig.searchType = 251;
                sendMessage(251, null);
            }
        });
        setPositiveButton(context.getString(R.string.iw), null);
    }

    private final void updateQualityLabel() {
        if (this.qualityLabel == null) {
            return;
        }
        // toPercent is given the bar's maximum as well as its progress, so the label follows the
        // bar's range set in the layout.
        int quality = PreferenceStore.toPercent(
                qualitySeekBar.getMax(), qualitySeekBar.getProgress());
        this.qualityLabel.setText(getContext().getString(R.string.ao) + ' ' + quality + " %");
    }

    private final void updateScaleLabel() {
        if (this.scaleLabel == null) {
            return;
        }
        int scale = PreferenceStore.toScale(scaleSeekBar.getProgress());
        // Shows the square of the scale, two spaces, then the scale as a grid. For example, a
        // scale of 3 gives the prefix, " 9  3 x 3".
        this.scaleLabel.setText(getContext().getString(R.string.xo) + ' ' + scale * scale
                + "  " + scale + " x " + scale);
    }

    /**
     * Defaults are progress 7 for quality and 5 for scale. The labels are refreshed explicitly
     * because a bar already at these values fires no progress callback.
     */
    private final void resetDefaults() {
        if (this.qualitySeekBar == null || this.scaleSeekBar == null) {
            return;
        }
        this.qualitySeekBar.setProgress(7);
        this.scaleSeekBar.setProgress(5);
        updateQualityLabel();
        updateScaleLabel();
    }
}
