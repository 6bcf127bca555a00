/*
 * Edits and stores a set of file filter settings: a name pattern with path, regex and case
 * options, type checkboxes with custom include and exclude text, a size range, a date range, and
 * header and footer hex patterns with offsets. The constructor inflates the body, wires a toggle
 * and field watchers to each section, loads saved values through PreferenceStore, then runs
 * updateState and syncSections. Each section toggle shows or hides its section, and syncSections
 * unchecks toggles whose fields are empty and puts the size and date bounds in ascending order.
 * The negative button saves every value and sends a message code. Child dialogs for size and
 * signature presets are kept in fields and cancelled before a new one opens and when this dialog
 * stops.
 */
package com.selmevan.findersuper.dialog;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selmevan.findersuper.AppConfig;
import com.selmevan.findersuper.PreferenceStore;
import com.selmevan.findersuper.R;
import com.selmevan.findersuper.util.FormatUtils;
import com.selmevan.findersuper.util.ViewUtils;
import com.selmevan.findersuper.util.StringUtils;
import com.selmevan.findersuper.ui.helper.DialogHelper;
import com.selmevan.findersuper.ui.listener.CheckBoxToggleListener;
import com.selmevan.findersuper.ui.input.HexInputFilter;
import com.selmevan.findersuper.ui.input.TextInputFilter;
import com.selmevan.findersuper.results.LongRange;
import com.selmevan.findersuper.results.OptionItem;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Builds on ContentDialog for its title, content, buttons and message sending. The view fields
 * below are assigned only in the constructor, and findViewById returns null for an id it cannot
 * find, which is why nearly every method checks its views for null before touching them.
 */
public final class FileFilterDialog extends ContentDialog
{
    /**
     * Preset rows of three strings each: a name, a space-separated hex pattern that may hold ??
     * tokens, and a third string that is either blank or a decimal number. The array is handed as
     * a whole to SpanListDialog when the header preset button is clicked.
     */
    private static final String[][] HEADER_SIGNATURES = {
        { "JPEG", "FF D8 FF", "" },
        { "PNG", "89 50 4E 47 0D 0A 1A 0A", "" },
        { "GIF", "47 49 46 38", "" },
        { "WEBP", "52 49 46 46 ?? ?? ?? ?? 57 45 42 50", "" },
        { "BMP", "42 4D", "" },
        { "WAV", "57 41 56 45 66 6D 74 20", "8" },
        { "ZIP APK", "50 4B 03 04", "" },
        { "7Z", "37 7A BC AF 27 1C", "" },
        { "PDF", "25 50 44 46", "" },
        { "PPT", "A0 46 1D F0", "512" } };
    /**
     * Footer counterpart of HEADER_SIGNATURES with the same three-string row layout, used only by
     * the footer preset button.
     */
    private static final String[][] FOOTER_SIGNATURES = {
        { "MP3 ID3V1", "54 41 47", "125" },
        { "PNG IEND", "49 45 4E 44", "4" } };
    /**
     * Shared by both size buttons beside the min and max fields, so either one opens the same size
     * preset list.
     */
    private final class SizeRangeButtonListener implements View.OnClickListener
    {
        @Override
        public final void onClick(View v)
        {
            // Cancelling any open list first keeps sizeDialog pointing at one dialog, so a second
            // click never leaves an earlier list open and unreachable.
            dismissSizeDialog();
            showSizeDialog();
        }
    }
    private final class SizeRangeItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // A null parent passes null on, and applySizeRange ignores anything that is not a
            // LongRange, so the list still closes without changing either field.
            applySizeRange(parent == null ? null: parent.getItemAtPosition(position));
            dismissSizeDialog();
        }
    }
    /**
     * One instance is bound to each date field and another to the button beside it, so both the
     * field and its button open a picker for that same field.
     */
    private final class DateButtonListener implements View.OnClickListener
    {
        private final EditText dateField;
        public DateButtonListener(EditText dateField)
        {
            this.dateField = dateField;
        }
        @Override
        public final void onClick(View v)
        {
            showDatePicker(dateField);
        }
    }
    private final class DatePickedListener implements DatePicker.OnDateChangedListener
    {
        private final EditText dateField;
        public DatePickedListener(EditText dateField)
        {
            this.dateField = dateField;
        }
        @Override
        public final void onDateChanged(DatePicker datePicker, int year, int month, int dayOfMonth)
        {
            // The picker reports the month as zero-based, and the three values are converted to a
            // single date value before setDateField writes it back as text.
            setDateField(dateField, StringUtils.toDate(year, month, dayOfMonth, -1L));
        }
    }
    /**
     * Holds which preset table and which hex and offset pair it serves, so the header and footer
     * buttons share this class without mixing their fields.
     */
    private final class SignatureButtonListener implements View.OnClickListener
    {
        private final String[][] signatures;
        private final EditText hexField;
        private final EditText offsetField;
        public SignatureButtonListener(String[][] signatures, EditText hexField, EditText offsetField)
        {
            this.signatures = signatures;
            this.hexField = hexField;
            this.offsetField = offsetField;
        }
        @Override
        public final void onClick(View v)
        {
            // Any open signature list is cancelled first so that signatureDialog only ever refers
            // to the newest one.
            dismissSignatureDialog();
            showSignaturePicker(signatures, hexField, offsetField);
        }
    }
    /**
     * Carries the same hex and offset pair as the button that opened the list, so a choice is
     * written back to the section it came from.
     */
    private final class SignatureItemClickListener implements AdapterView.OnItemClickListener
    {
        private final EditText hexField;
        private final EditText offsetField;
        public SignatureItemClickListener(EditText hexField, EditText offsetField)
        {
            this.hexField = hexField;
            this.offsetField = offsetField;
        }
        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The selected item must be an OptionItem; a null parent or any other item type leaves
            // both fields untouched.
            applySignature(parent == null ? null: parent.getItemAtPosition(position), hexField, offsetField);
            dismissSignatureDialog();
        }
    }
    private final class NameTextWatcher implements TextWatcher
    {
        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }
        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }
        @Override
        public final void afterTextChanged(Editable s)
        {
            // Every edit of the name re-checks whether the negative button may be enabled.
            updateState();
        }
    }
    /**
     * Reacts to the type filter checkbox; it refreshes two sections because the custom rows depend
     * on this toggle too.
     */
    private final class TypeToggleListener implements CompoundButton.OnCheckedChangeListener
    {
        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            // Custom visibility depends on this toggle as well, so it is refreshed together with the
            // type section.
            updateTypeVisibility();
            updateCustomVisibility();
        }
    }
    private final class CustomToggleListener implements CompoundButton.OnCheckedChangeListener
    {
        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            updateCustomVisibility();
        }
    }
    private final class DateToggleListener implements CompoundButton.OnCheckedChangeListener
    {
        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            updateDateVisibility();
            // Scrolls only on checking, because that is when the section below grows and may fall
            // out of view.
            if (isChecked)
                scrollToBottom();
        }
    }
    /**
     * Same pattern as DateToggleListener but for the size section.
     */
    private final class SizeToggleListener implements CompoundButton.OnCheckedChangeListener
    {
        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            updateSizeVisibility();
            if (isChecked)
                scrollToBottom();
        }
    }
    /**
     * Same pattern as DateToggleListener but for the header and footer section.
     */
    private final class ContentToggleListener implements CompoundButton.OnCheckedChangeListener
    {
        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            updateContentVisibility();
            if (isChecked)
                scrollToBottom();
        }
    }
    /**
     * Keeps a size label in step with its field, turning the typed number into a formatted size
     * beside the fixed hint.
     */
    private final class UnitLabelWatcher implements TextWatcher
    {
        private final TextView label;
        private final String hint;
        private UnitLabelWatcher(TextView label, String hint)
        {
            this.label = label;
            this.hint = hint;
        }
        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }
        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }
        @Override
        public final void afterTextChanged(Editable s)
        {
            // The field is passed as an Editable and read with toString inside updateUnitLabel.
            updateUnitLabel(label, s, hint);
        }
    }
    /**
     * Reformats a hex field into spaced pairs on each edit and echoes the result into its label.
     */
    private final class HexTextWatcher implements TextWatcher
    {
        private final TextView label;
        private final String hint;
        //Guards against re-entry, since updating the label rewrites the edited text
        private boolean updating;
        private HexTextWatcher(TextView label, String hint)
        {
            this.label = label;
            this.hint = hint;
            updating = false;
        }
        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            if (updating)
                return;
        }
        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count)
        {
            if (updating)
                return;
        }
        @Override
        public final void afterTextChanged(Editable s)
        {
            if (updating)
                return;
            // The flag is set before updateHexLabel because spaceHexInput rewrites the same
            // Editable, which calls afterTextChanged again; the nested call returns at once
            // instead of looping.
            updating = true;
            updateHexLabel(label, s, hint);
            updating = false;
        }
    }
    /**
     * Refreshes a date label whenever its read-only field is set by the picker or by
     * normalizeDateRange.
     */
    private final class DateLabelWatcher implements TextWatcher
    {
        private final TextView label;
        private final String hint;
        private DateLabelWatcher(TextView label, String hint)
        {
            this.label = label;
            this.hint = hint;
        }
        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }
        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }
        @Override
        public final void afterTextChanged(Editable s)
        {
            updateDateLabel(label, s, hint);
        }
    }
    /**
     * The scroll view is kept so scrollToBottom can reveal a section after its toggle is checked.
     */
    private ScrollView scrollView;
    private View typeSection, sizeSection, dateSection, contentSection;
    private EditText nameField;
    private CheckBox pathBox, regexBox, caseBox;
    private CheckBox typeFilter, imageBox, audioBox, videoBox, documentBox, appBox;
    private CheckBox customFilter;
    private View includeRow, excludeRow;
    private TextView includeLabel, excludeLabel;
    private EditText includeField, excludeField;
    private CheckBox sizeFilter;
    private TextView minSizeLabel, maxSizeLabel;
    private EditText minSizeField, maxSizeField;
    private CheckBox dateFilter;
    private TextView dateFromLabel, dateToLabel;
    private EditText dateFromField, dateToField;
    private CheckBox contentFilter;
    private TextView headerHexLabel, headerOffsetLabel, footerHexLabel, footerOffsetLabel;
    private EditText headerHex, headerOffset, footerHex, footerOffset;
    /**
     * The open size preset list, or null when none is showing; dismissSizeDialog cancels it and
     * clears the field.
     */
    private SizeListDialog sizeDialog;
    /**
     * The open signature preset list, or null when none is showing; dismissSignatureDialog cancels
     * it and clears the field.
     */
    private SpanListDialog signatureDialog;

    public FileFilterDialog(Context context, Handler callback)
    {
        // The style is picked from AppConfig.darkTheme; the number and handler are passed through
        // to ContentDialog unchanged.
        super(context, AppConfig.darkTheme ? R.style.s: R.style.r, 132, callback);
        
        // The body is inflated with no parent and only attached through setContent near the end of
        // the constructor, after every view in it is wired and loaded.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View body = inflater.inflate(R.layout.qy, null, false);
        
        // The reset button is looked up on the dialog itself rather than in body, so it belongs to
        // the ContentDialog frame, not the inflated content.
        View reset = findViewById(R.id.om);
        DialogHelper.setVisible(ViewUtils.createActionButton(reset, true, R.drawable.wp, R.string.qi, new View.OnClickListener()
            {
                @Override
                public final void onClick(View v)
                {
                    // resetDefaults only flips toggles, and syncSections then clears toggles with
                    // empty fields, refreshes visibility and reorders the size and date bounds.
                    resetDefaults();
                    syncSections();
                }
            }), true);
        
        scrollView = (ScrollView)body.findViewById(R.id.gs);
        typeSection = body.findViewById(R.id.og);
        sizeSection = body.findViewById(R.id.rc);
        dateSection = body.findViewById(R.id.hc);
        contentSection = body.findViewById(R.id.fy);
        
        ViewUtils.applyTheme(body.findViewById(R.id.ys));
        nameField = (EditText)body.findViewById(R.id.es);
        // The watcher is attached before PreferenceStore.loadFilter runs, so any text loaded into
        // the field also passes through updateState.
        nameField.addTextChangedListener(new NameTextWatcher());
        ViewUtils.setupEditText(nameField);
        
        pathBox = (CheckBox)body.findViewById(R.id.as);
        View pathLayout = body.findViewById(R.id.js);
        // Clicks on the whole row go to a CheckBoxToggleListener bound to pathBox; the same
        // row-plus-box pattern is repeated for every checkbox below.
        pathLayout.setOnClickListener(new CheckBoxToggleListener(pathBox));
        ViewUtils.applyTheme(pathLayout);
        regexBox = (CheckBox)body.findViewById(R.id.ls);
        View regexLayout = body.findViewById(R.id.xs);
        regexLayout.setOnClickListener(new CheckBoxToggleListener(regexBox));
        // The regex option changes whether the name must compile as a pattern, so toggling it
        // re-runs the same check as editing the name.
        regexBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public final void onCheckedChanged(CompoundButton button, boolean checked)
                {
                    updateState();
                }
            });
        ViewUtils.applyTheme(regexLayout);
        caseBox = (CheckBox)body.findViewById(R.id.us);
        View caseLayout = body.findViewById(R.id.ts);
        caseLayout.setOnClickListener(new CheckBoxToggleListener(caseBox));
        ViewUtils.applyTheme(caseLayout);
        
        // Only this checkbox and the other section toggles get change listeners; the sub-option
        // boxes such as imageBox have none and are read only when syncing or saving.
        typeFilter = (CheckBox)body.findViewById(R.id.ng);
        typeFilter.setOnCheckedChangeListener(new TypeToggleListener());
        View typeLayout = body.findViewById(R.id.wg);
        typeLayout.setOnClickListener(new CheckBoxToggleListener(typeFilter));
        ViewUtils.applyTheme(typeLayout);
        
        imageBox = (CheckBox)body.findViewById(R.id.dg);
        View imageLayout = body.findViewById(R.id.mg);
        imageLayout.setOnClickListener(new CheckBoxToggleListener(imageBox));
        ViewUtils.applyTheme(imageLayout);
        audioBox = (CheckBox)body.findViewById(R.id.ig);
        View audioLayout = body.findViewById(R.id.qg);
        audioLayout.setOnClickListener(new CheckBoxToggleListener(audioBox));
        ViewUtils.applyTheme(audioLayout);
        videoBox = (CheckBox)body.findViewById(R.id.fg);
        View videoLayout = body.findViewById(R.id.rg);
        videoLayout.setOnClickListener(new CheckBoxToggleListener(videoBox));
        ViewUtils.applyTheme(videoLayout);
        documentBox = (CheckBox)body.findViewById(R.id.cg);
        View documentLayout = body.findViewById(R.id.sg);
        documentLayout.setOnClickListener(new CheckBoxToggleListener(documentBox));
        ViewUtils.applyTheme(documentLayout);
        appBox = (CheckBox)body.findViewById(R.id.bg);
        View appLayout = body.findViewById(R.id.zg);
        appLayout.setOnClickListener(new CheckBoxToggleListener(appBox));
        ViewUtils.applyTheme(appLayout);
        
        // The custom toggle is a sub-option of the type filter, yet its include and exclude rows
        // are only shown while both toggles are checked.
        customFilter = (CheckBox)body.findViewById(R.id.xg);
        customFilter.setOnCheckedChangeListener(new CustomToggleListener());
        includeRow = body.findViewById(R.id.hg);
        excludeRow = body.findViewById(R.id.nc);
        View customLayout = body.findViewById(R.id.ag);
        customLayout.setOnClickListener(new CheckBoxToggleListener(customFilter));
        ViewUtils.applyTheme(customLayout);
        includeLabel = (TextView)body.findViewById(R.id.tg);
        ViewUtils.applyTheme(includeLabel);
        includeField = (EditText)body.findViewById(R.id.ug);
        ViewUtils.setupEditText(includeField);
        ViewUtils.setInputFilter(includeField, new TextInputFilter());
        excludeLabel = (TextView)body.findViewById(R.id.vc);
        ViewUtils.applyTheme(excludeLabel);
        excludeField = (EditText)body.findViewById(R.id.mc);
        ViewUtils.setupEditText(excludeField);
        ViewUtils.setInputFilter(excludeField, new TextInputFilter());
        
        sizeFilter = (CheckBox)body.findViewById(R.id.qc);
        // Each section toggle gets both a change listener on the box and a click listener on its
        // row, so checking from either place reaches the same visibility update.
        sizeFilter.setOnCheckedChangeListener(new SizeToggleListener());
        View sizeLayout = body.findViewById(R.id.pc);
        sizeLayout.setOnClickListener(new CheckBoxToggleListener(sizeFilter));
        ViewUtils.applyTheme(sizeLayout);
        minSizeLabel = (TextView)body.findViewById(R.id.sc);
        ViewUtils.applyTheme(minSizeLabel);
        minSizeField = (EditText)body.findViewById(R.id.cc);
        // Each size field gets its own watcher holding its own label and hint string, so the min
        // and max labels update independently.
        minSizeField.addTextChangedListener(new UnitLabelWatcher(minSizeLabel, context.getString(R.string.ql)));
        View sizeRangeButton = body.findViewById(R.id.yc);
        sizeRangeButton.setOnClickListener(new SizeRangeButtonListener());
        maxSizeLabel = (TextView)body.findViewById(R.id.ec);
        ViewUtils.applyTheme(maxSizeLabel);
        maxSizeField = (EditText)body.findViewById(R.id.bc);
        maxSizeField.addTextChangedListener(new UnitLabelWatcher(maxSizeLabel, context.getString(R.string.wl)));
        // The variable is reused for the second button; both buttons get a separate
        // SizeRangeButtonListener that opens the same list.
        sizeRangeButton = body.findViewById(R.id.ac);
        sizeRangeButton.setOnClickListener(new SizeRangeButtonListener());
        
        dateFilter = (CheckBox)body.findViewById(R.id.lc);
        dateFilter.setOnCheckedChangeListener(new DateToggleListener());
        View dateLayout = body.findViewById(R.id.xc);
        dateLayout.setOnClickListener(new CheckBoxToggleListener(dateFilter));
        ViewUtils.applyTheme(dateLayout);
        dateFromLabel = (TextView)body.findViewById(R.id.tc);
        ViewUtils.applyTheme(dateFromLabel);
        dateFromField = (EditText)body.findViewById(R.id.wy);
        // With TYPE_NULL the field takes no keyboard input, so the date text only changes through
        // the picker or through code that calls setDateField.
        dateFromField.setInputType(InputType.TYPE_NULL);
        dateFromField.setOnClickListener(new DateButtonListener(dateFromField));
        dateFromField.addTextChangedListener(new DateLabelWatcher(dateFromLabel, context.getString(R.string.il)));
        View fromButton = body.findViewById(R.id.vy);
        // The button beside the field gets its own listener bound to the same field, so either
        // click target opens the picker for dateFromField.
        fromButton.setOnClickListener(new DateButtonListener(dateFromField));
        dateToLabel = (TextView)body.findViewById(R.id.my);
        ViewUtils.applyTheme(dateToLabel);
        dateToField = (EditText)body.findViewById(R.id.py);
        dateToField.setInputType(InputType.TYPE_NULL);
        dateToField.setOnClickListener(new DateButtonListener(dateToField));
        dateToField.addTextChangedListener(new DateLabelWatcher(dateToLabel, context.getString(R.string.ul)));
        View toButton = body.findViewById(R.id.dy);
        toButton.setOnClickListener(new DateButtonListener(dateToField));
        
        contentFilter = (CheckBox)body.findViewById(R.id.ry);
        contentFilter.setOnCheckedChangeListener(new ContentToggleListener());
        View contentLayout = body.findViewById(R.id.qy);
        contentLayout.setOnClickListener(new CheckBoxToggleListener(contentFilter));
        ViewUtils.applyTheme(contentLayout);
        headerHexLabel = (TextView)body.findViewById(R.id.sy);
        ViewUtils.applyTheme(headerHexLabel);
        headerHex = (EditText)body.findViewById(R.id.cy);
        // Each hex field gets its own HexTextWatcher instance, so the re-entry flag of one field
        // never blocks the other.
        headerHex.addTextChangedListener(new HexTextWatcher(headerHexLabel, context.getString(R.string.sl)));
        ViewUtils.setInputFilter(headerHex, new HexInputFilter());
        headerOffsetLabel = (TextView)body.findViewById(R.id.ey);
        ViewUtils.applyTheme(headerOffsetLabel);
        headerOffset = (EditText)body.findViewById(R.id.jy);
        ViewUtils.setupEditText(headerOffset);
        View headerPresetButton = body.findViewById(R.id.yy);
        // The header button is tied to HEADER_SIGNATURES and the header fields; the footer button
        // below mirrors it with FOOTER_SIGNATURES and the footer fields.
        headerPresetButton.setOnClickListener(new SignatureButtonListener(HEADER_SIGNATURES, headerHex, headerOffset));
        footerHexLabel = (TextView)body.findViewById(R.id.ay);
        ViewUtils.applyTheme(footerHexLabel);
        footerHex = (EditText)body.findViewById(R.id.ky);
        footerHex.addTextChangedListener(new HexTextWatcher(footerHexLabel, context.getString(R.string.kl)));
        ViewUtils.setInputFilter(footerHex, new HexInputFilter());
        footerOffsetLabel = (TextView)body.findViewById(R.id.hy);
        ViewUtils.applyTheme(footerOffsetLabel);
        footerOffset = (EditText)body.findViewById(R.id.uy);
        ViewUtils.setupEditText(footerOffset);
        View footerPresetButton = body.findViewById(R.id.ly);
        footerPresetButton.setOnClickListener(new SignatureButtonListener(FOOTER_SIGNATURES, footerHex, footerOffset));
        
        // Loading runs after every listener is attached, so any text or check changes made here
        // reach the same watchers and toggle listeners as user edits.
        PreferenceStore.loadFilter(context, nameField, pathBox, regexBox, caseBox, typeFilter, imageBox, audioBox, videoBox, documentBox, appBox, customFilter, includeField, excludeField, sizeFilter, minSizeField, maxSizeField, dateFilter, dateFromField, dateToField, contentFilter, headerHex, footerHex, headerOffset, footerOffset);
        
        // updateState sets the negative button for the loaded name, then syncSections tidies
        // toggles, visibility and ranges before the body is shown.
        updateState();
        syncSections();
        setTitle(context.getString(R.string.yi));
        setContent(body);
        
        setNegativeButton(context.getString(R.string.bw), new View.OnClickListener()
            {
                @Override
                public final void onClick(View v)
                {
                    // The dialog is closed first in every case, whether or not the save below
                    // runs.
                    ViewUtils.dismissDialog(getOwnerActivity(), resultCode);
                    
                    // Saves only when every view was found. Otherwise the click does nothing
                    // beyond closing the dialog.
                    if (nameField != null && pathBox != null && regexBox != null && caseBox != null && typeFilter != null && imageBox != null && audioBox != null && videoBox != null && documentBox != null && appBox != null && customFilter != null && includeField != null && excludeField != null && sizeFilter != null && minSizeField != null && maxSizeField != null && dateFilter != null && dateFromField != null && dateToField != null && contentFilter != null && headerHex != null && headerOffset != null && footerOffset != null && footerHex != null)
                    {
                        // Syncing first means the stored toggles already reflect cleared empty
                        // sections, and the stored bounds are in ascending order.
                        syncSections();
                        PreferenceStore.saveFilter(getContext(), nameField.getText().toString(), pathBox.isChecked(), regexBox.isChecked(), caseBox.isChecked(), typeFilter.isChecked(), imageBox.isChecked(), audioBox.isChecked(), videoBox.isChecked(), documentBox.isChecked(), appBox.isChecked(), customFilter.isChecked(), includeField.getText().toString(), excludeField.getText().toString(), sizeFilter.isChecked(), minSizeField.getText().toString(), maxSizeField.getText().toString(), dateFilter.isChecked(), dateFromField.getText().toString(), dateToField.getText().toString(), contentFilter.isChecked(), headerHex.getText().toString(), footerHex.getText().toString(), headerOffset.getText().toString(), footerOffset.getText().toString());
                        // The same code is stored in AppConfig.searchType and sent through the
                        // handler with no payload.
                        sendMessage(AppConfig.searchType = 351, null);
                    }
                }
            });
        setPositiveButton(context.getString(R.string.iw), null);
        
        ViewUtils.setSelectionRange(nameField, -1, -1);
    }
    
    /**
     * Called on each name edit, on each regex toggle and once after loading, so the button state
     * tracks both inputs.
     */
    private final void updateState()
    {
        if (nameField == null)
            return;
        // The negative button, which saves the filter, is enabled only while the name field holds
        // non-blank text, which must be a valid pattern when it is taken as one.
        setNegativeEnabled(!StringUtils.isBlank(nameField.getText())
                && (regexBox == null || !regexBox.isChecked() || isPattern(nameField.getText().toString())));
    }
    /**
     * Compiling is the whole test: a PatternSyntaxException means invalid and any successful
     * compile means valid, and the compiled Pattern is thrown away.
     */
    private static boolean isPattern(String text)
    {
        try
        {
            Pattern.compile(text);
            return true;
        }
        catch (PatternSyntaxException e)
        {
            return false;
        }
    }
    /**
     * If any view is missing nothing is reset, so the toggles are never left half reset.
     */
    private final void resetDefaults()
    {
        if (nameField == null || pathBox == null || regexBox == null || caseBox == null || typeFilter == null || imageBox == null || audioBox == null || videoBox == null || documentBox == null || appBox == null || customFilter == null || includeField == null || excludeField == null || sizeFilter == null || minSizeField == null || maxSizeField == null || dateFilter == null || dateFromField == null || dateToField == null || contentFilter == null || headerHex == null || headerOffset == null || footerOffset == null || footerHex == null)
            return;
        
        // Only the toggles are reset. The name, text, size, date, hex and offset fields keep their
        // contents, so checking a box again brings back its old values. imageBox is the only
        // option that defaults to checked.
        pathBox.setChecked(false);
        regexBox.setChecked(false);
        caseBox.setChecked(false);
        typeFilter.setChecked(false);
        imageBox.setChecked(true);
        audioBox.setChecked(false);
        videoBox.setChecked(false);
        documentBox.setChecked(false);
        appBox.setChecked(false);
        customFilter.setChecked(false);
        sizeFilter.setChecked(false);
        dateFilter.setChecked(false);
        contentFilter.setChecked(false);
        //The layouts will be closed automatically when these CheckBox-es are unchecked
    }
    /**
     * Called after loading, after a reset and before saving, so all three paths leave the toggles,
     * visibility and field text in the same tidy state.
     */
    private final void syncSections()
    {
        // The sync steps run before the visibility steps so that sections whose toggles were just
        // cleared for empty fields end up hidden. syncCustomFilter must run before
        // syncTypeFilter, because an unchecked custom filter is one of the conditions that lets
        // the type filter be cleared as well.
        syncCustomFilter();
        syncTypeFilter();
        syncSizeFilter();
        syncDateFilter();
        syncContentFilter();
        
        updateTypeVisibility();
        updateCustomVisibility();
        updateSizeVisibility();
        updateDateVisibility();
        updateContentVisibility();
        // These two steps rewrite the field text whether or not their sections are shown, so
        // hidden bounds are also reordered and reformatted.
        refreshSizeRange();
        normalizeDateRange();
    }
    
    /**
     * Cancelling and then clearing the field lets a later call see null and return early instead
     * of cancelling twice.
     */
    private final void dismissSignatureDialog()
    {
        if (signatureDialog == null)
            return;
        signatureDialog.cancel();
        signatureDialog = null;
    }
    
    /**
     * Hides or shows the include and exclude rows together so they never disagree.
     */
    private final void updateCustomVisibility()
    {
        if (customFilter == null || typeFilter == null || includeRow == null || excludeRow == null)
            return;
        // The include and exclude rows need both toggles checked. That is why TypeToggleListener
        // refreshes this section too when the type filter changes.
        int value = customFilter.isChecked() && typeFilter.isChecked() ? View.VISIBLE: View.GONE;
        includeRow.setVisibility(value);
        excludeRow.setVisibility(value);
    }
    /**
     * Checking this before syncTypeFilter lets an emptied custom filter count as unchecked when
     * deciding whether to clear the type filter.
     */
    private final void syncCustomFilter()
    {
        if (includeField == null || excludeField == null || customFilter == null)
            return;
        String include = includeField.getText().toString();
        String exclude = excludeField.getText().toString();
        // The custom filter is cleared only when both fields are empty. Text in either one keeps it
        // checked.
        if (StringUtils.isEmpty(include) && StringUtils.isEmpty(exclude))
            customFilter.setChecked(false);
    }
    /**
     * Shows the type sub-options only while the type filter is checked.
     */
    private final void updateTypeVisibility()
    {
        if (typeFilter == null || typeSection == null)
            return;
        typeSection.setVisibility(typeFilter.isChecked() ? View.VISIBLE: View.GONE);
    }
    /**
     * For example, with only imageBox checked the type filter stays checked; with every box and
     * the custom filter unchecked it is cleared and its section then hides.
     */
    private final void syncTypeFilter()
    {
        if (typeFilter == null || imageBox == null || audioBox == null || videoBox == null || documentBox == null || appBox == null || customFilter == null)
            return;
        
        // The type filter is cleared only when none of its sub-options is checked, the custom
        // filter included.
        if (!imageBox.isChecked() && !audioBox.isChecked() && !videoBox.isChecked() && !documentBox.isChecked() && !appBox.isChecked() && !customFilter.isChecked())
            typeFilter.setChecked(false);
    }
    
    /**
     * Same cancel-then-clear pattern as dismissSignatureDialog, used before opening a new size
     * list and on stop.
     */
    private final void dismissSizeDialog()
    {
        if (sizeDialog == null)
            return;
        sizeDialog.cancel();
        sizeDialog = null;
    }
    
    private final void updateSizeVisibility()
    {
        if (sizeFilter == null || sizeSection == null)
            return;
        sizeSection.setVisibility(sizeFilter.isChecked() ? View.VISIBLE: View.GONE);
    }
    /**
     * Same rule as syncCustomFilter: the size toggle is cleared only when both bounds are empty,
     * so one bound alone keeps it.
     */
    private final void syncSizeFilter()
    {
        if (minSizeField == null || maxSizeField == null || sizeFilter == null)
            return;
        String minStr = minSizeField.getText().toString();
        String maxStr = maxSizeField.getText().toString();
        if (StringUtils.isEmpty(minStr) && StringUtils.isEmpty(maxStr))
            sizeFilter.setChecked(false);
    }
    
    /**
     * Builds the size label from the hint and the parsed number, for example a field holding 2048
     * shows the hint followed by the formatted size.
     */
    private final void updateUnitLabel(TextView label, Editable field, String hint)
    {
        if (label == null || field == null)
            return;
        
        String text = field.toString();
        // Empty or unparsable text gives the -1L fallback, and any negative value leaves the label
        // as the bare hint.
        long size = StringUtils.parseLong(text, -1L);
        label.setText(size < 0L ? hint: FormatUtils.join(hint, FormatUtils.formatSize(size), " "));
    }
    
    /**
     * The date toggle is cleared only when both the from and to fields are empty.
     */
    private final void syncDateFilter()
    {
        if (dateFromField == null || dateToField == null || dateFilter == null)
            return;
        String fromStr = dateFromField.getText().toString();
        String toStr = dateToField.getText().toString();
        if (StringUtils.isEmpty(fromStr) && StringUtils.isEmpty(toStr))
            dateFilter.setChecked(false);
    }
    
    /**
     * Only the two hex fields decide this; offset text alone does not keep the content toggle
     * checked.
     */
    private final void syncContentFilter()
    {
        if (headerHex == null || footerHex == null || contentFilter == null)
            return;
        String headerStr = headerHex.getText().toString();
        String footerStr = footerHex.getText().toString();
        if (StringUtils.isEmpty(headerStr) && StringUtils.isEmpty(footerStr))
            contentFilter.setChecked(false);
    }
    
    //Scrolls to the bottom so that a newly expanded section is visible
    private final void scrollToBottom()
    {
        // Called right after a section is made visible, so the scroll targets the newly grown
        // content.
        if (scrollView == null)
            return;
        // The scroll is skipped while the view or an ancestor is hidden, and the post defers it
        // until after the current callback returns so the shown section can be laid out first.
        if (scrollView.isShown())
            scrollView.postDelayed(new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        // The field is checked again because the runnable runs later than the call
                        // that posted it.
                        if (scrollView == null)
                            return;
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, 0L);
    }
    
    /**
     * Passes both parsed bounds to setSizeRange, which also rewrites them in plain decimal form,
     * so a field holding 0012 becomes 12.
     */
    private final void refreshSizeRange()
    {
        if (minSizeField == null || maxSizeField == null)
            return;
        setSizeRange(StringUtils.parseLong(minSizeField.getText().toString(), -1L), StringUtils.parseLong(maxSizeField.getText().toString(), -1L));
    }
    /**
     * Writes a size pair back in ascending order, where any negative value means the bound is
     * absent and clears its field.
     */
    private final void setSizeRange(long startSize, long endSize)
    {
        if (minSizeField == null || maxSizeField == null)
            return;
        
        // Bounds are swapped only when both are present and reversed: 500 and 100 become 100 and
        // 500, while -1 and 100 stay as they are with the min field cleared.
        long min = startSize >= 0L && endSize >= 0L && startSize > endSize ? endSize: startSize;
        long max = startSize >= 0L && endSize >= 0L && startSize > endSize ? startSize: endSize;
        // Setting the text fires UnitLabelWatcher, so each size label is refreshed by this write.
        minSizeField.setText(min < 0L ? null: Long.toString(min));
        maxSizeField.setText(max < 0L ? null: Long.toString(max));
    }
    /**
     * The list is opened with the current parsed bounds, -1L for an empty or unparsable field, and
     * a listener that writes the chosen range back.
     */
    private final void showSizeDialog()
    {
        if (minSizeField == null || maxSizeField == null)
            return;
        sizeDialog = new SizeListDialog(getContext(), StringUtils.parseLong(minSizeField.getText().toString(), -1L), StringUtils.parseLong(maxSizeField.getText().toString(), -1L), new SizeRangeItemClickListener());
        sizeDialog.show();
    }
    /**
     * Ignores null and any item that is not a LongRange; otherwise the range goes through
     * setSizeRange, so a reversed preset is also put in order.
     */
    private final void applySizeRange(Object item)
    {
        if (!(item instanceof LongRange))
            return;
        LongRange range = (LongRange)item;
        setSizeRange(range.min, range.max);
    }
    
    /**
     * Shows the date fields only while the date filter is checked.
     */
    private final void updateDateVisibility()
    {
        if (dateFilter == null || dateSection == null)
            return;
        dateSection.setVisibility(dateFilter.isChecked() ? View.VISIBLE: View.GONE);
    }
    /**
     * Same ordering rule as setSizeRange, applied to parsed dates: a from value of 2000 and a to
     * value of 1000 are swapped, while a missing bound parses to -1L and clears its field.
     */
    private final void normalizeDateRange()
    {
        if (dateFromField == null || dateToField == null)
            return;
        long startDate = StringUtils.parseDate(dateFromField.getText().toString(), -1L);
        long endDate = StringUtils.parseDate(dateToField.getText().toString(), -1L);
        long min = startDate >= 0L && endDate >= 0L && startDate > endDate ? endDate: startDate;
        long max = startDate >= 0L && endDate >= 0L && startDate > endDate ? startDate: endDate;
        // Both fields are always rewritten, so their text is brought to FormatUtils.formatDate
        // form and both labels refresh.
        setDateField(dateFromField, min);
        setDateField(dateToField, max);
    }
    /**
     * Opens a picker for one date field, starting from that field's current date or -1L when the
     * field is null or its text does not parse.
     */
    private final void showDatePicker(EditText target)
    {
        long date;
        if (target == null)
            date = -1L;
        else
            date = StringUtils.parseDate(target.getText().toString(), -1L);
        new DatePickerDialog(getContext(), new DatePickedListener(target), date).show();
    }
    /**
     * A preset fills both fields at once: its name goes into the hex field and its option into the
     * offset field, and the hex write then passes through HexTextWatcher.
     */
    private final void applySignature(Object item, EditText hexField, EditText offsetField)
    {
        if (hexField == null || offsetField == null || !(item instanceof OptionItem))
            return;
        
        OptionItem preset = (OptionItem)item;
        hexField.setText(preset.name);
        offsetField.setText(preset.option);
    }
    /**
     * Reformats the hex field in place and echoes its spaced text after the hint, or just the hint
     * when nothing remains.
     */
    private final void updateHexLabel(TextView label, Editable field, String hint)
    {
        if (label == null || field == null)
            return;
        
        // This call also rewrites the field itself, which is why HexTextWatcher guards against
        // being called again during it.
        String text = spaceHexInput(field);
        text = StringUtils.removeChar(text, '\u007f');
        // For example, a field typed as ABCD is rewritten to AB CD and the label shows the hint
        // with AB CD; an empty field shows only the hint.
        label.setText(StringUtils.isEmpty(text) ? hint: FormatUtils.join(hint, text, " "));
    }
    /**
     * Writes a date value as formatted text, the single path by which this class sets either date
     * field.
     */
    private final void setDateField(EditText target, long date)
    {
        if (target == null)
            return;
        // A negative date clears the field. setText then fires DateLabelWatcher, which refreshes
        // the label.
        target.setText(date < 0L ? null: FormatUtils.formatDate(date));
    }
    
    /**
     * Shows the header and footer inputs only while the content filter is checked.
     */
    private final void updateContentVisibility()
    {
        if (contentFilter == null || contentSection == null)
            return;
        contentSection.setVisibility(contentFilter.isChecked() ? View.VISIBLE: View.GONE);
    }
    /**
     * Opens a preset list for one hex and offset pair; both fields must exist or nothing opens.
     */
    private final void showSignaturePicker(String[][] signatures, EditText hexField, EditText offsetField)
    {
        if (hexField == null || offsetField == null)
            return;
        
        // The list receives the current hex and offset text along with the table, and its item
        // listener carries the same pair so a choice lands back in these fields.
        signatureDialog = new SpanListDialog(getContext(), signatures, hexField.getText().toString(), offsetField.getText().toString(), new SignatureItemClickListener(hexField, offsetField));
        signatureDialog.show();
    }
    /**
     * Mirrors updateUnitLabel for dates: a parsed date is shown after the hint, while a negative
     * result, including the -1L fallback, leaves the bare hint.
     */
    private final void updateDateLabel(TextView label, Editable field, String hint)
    {
        if (label == null || field == null)
            return;
        
        String text = field.toString();
        long date = StringUtils.parseDate(text, -1L);
        label.setText(date < 0L ? hint: FormatUtils.join(hint, FormatUtils.formatDateTime(date, true), " "));
    }
    
    //Rewrites the text as pairs of characters separated by single spaces
    private final String spaceHexInput(Editable text)
    {
        if (text == null)
            return null;
        
        // Returns null for null or empty input, so callers must treat null as no text.
        int len = text.length();
        if (len > 0)
        {
            StringBuilder result = new StringBuilder();
            for (int i = 0; i < len; ++i)
            {
                char ch = text.charAt(i);
                // Existing spaces are dropped so spacing is rebuilt from scratch and never
                // doubled.
                if (ch == ' ')
                    continue;
                
                result.append(ch);
                // A space follows every second kept character: typing A, B, C, D, E builds AB,
                // then AB CD, then AB CD E, since positions 2, 5, 8 and so on in the builder fall
                // after each pair.
                if (result.length() % 3 == 2)
                    result.append(' ');
            }
            
            int resultLen = result.length();
            // A trailing space left after a full final pair is cut off, so ABCD becomes AB CD and
            // not AB CD with a space after it.
            int end = resultLen > 0 && result.charAt(resultLen - 1) == ' ' ? resultLen - 1: resultLen;
            // The Editable is replaced in place, which fires the field's watchers again;
            // HexTextWatcher's flag keeps that nested call from reformatting once more.
            text.replace(0, len, result, 0, end);
            return text.toString();
        }
        // Empty input returns null rather than an empty string, and updateHexLabel then shows the
        // plain hint.
        return null;
    }
    
    /**
     * Closes any open size or signature list before the base class stops, so no child list
     * outlives this dialog.
     */
    @Override
    public final void onStop()
    {
        dismissSizeDialog();
        dismissSignatureDialog();
        super.onStop();
    }
}
