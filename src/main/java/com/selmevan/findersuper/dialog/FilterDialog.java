/*
 * Lets the user pick which file types, custom include and exclude extensions, a size range and
 * hidden or no-media options to search with, and keeps these choices between openings. initViews
 * binds the views and wires listeners that show or hide the sections. The constructor then
 * restores saved values and normalises the form with refreshViews. Closing through cancel
 * normalises again, writes every field to the private preferences file and pushes the type choices
 * into ExtensionFilter's static setters. The size fields can also be filled from a preset list in
 * a separate SizeListDialog.
 */
package com.selmevan.findersuper.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.selmevan.findersuper.R;
import com.selmevan.findersuper.util.ExtensionFilter;
import com.selmevan.findersuper.util.FormatUtils;
import com.selmevan.findersuper.util.StringUtils;
import com.selmevan.findersuper.util.ViewUtils;
import com.selmevan.findersuper.ui.helper.DialogHelper;
import com.selmevan.findersuper.ui.listener.CheckBoxToggleListener;
import com.selmevan.findersuper.ui.input.TextInputFilter;
import com.selmevan.findersuper.results.LongRange;

public final class FilterDialog extends TitledDialog {
  /**
   * Restores saved values and then normalises them. Both calls depend on the view fields that
   * initViews assigns; while those are still null, each returns at once and does nothing.
   */
  public FilterDialog(Context context, int resultCode) {
    super(context, R.layout.jy, context.getString(R.string.zt), resultCode, null);
    
    loadPreferences();
    refreshViews();
  }
  
  /**
   * Writes every text field and checkbox to the shared preferences file under the key constants
   * declared below, so that loadPreferences can restore them. Both callers ignore the returned
   * object.
   */
  private SharedPreferences savePreferences() {
    if (includeTypeEdit == null || excludeTypeEdit == null ||
        sizeFromEdit == null || sizeToEdit == null ||
        hiddenFileBox == null || hiddenFolderBox == null ||
        customBox == null || appBox == null || documentBox == null ||
        videoBox == null || audioBox == null || imageBox == null ||
        typeSpecifyBox == null) {
      return null;
    }
    
    Context context = getContext();
    if (context == null) {
      return null;
    }
    
    // The same file name and mode are used in loadPreferences, so both methods read and write one
    // store.
    SharedPreferences preference =
        context.getSharedPreferences(PREFERENCES_NAME,
                                     Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preference.edit();
    
    editor.putString(PERFERENCES_FILE_TYPE_INCLUDE,
                     includeTypeEdit.getText().toString());
    editor.putString(PERFERENCES_FILE_TYPE_EXCLUDE,
                     excludeTypeEdit.getText().toString());
    
    editor.putString(PERFERENCES_FILE_SIZE_FROM,
                     sizeFromEdit.getText().toString());
    editor.putString(PERFERENCES_FILE_SIZE_TO,
                     sizeToEdit.getText().toString());
    
    editor.putBoolean(PERFERENCES_CHECKED_SEARCH_NOMEDIA,
                      noMediaBox.isChecked());
    editor.putBoolean(PERFERENCES_CHECKED_SEARCH_HIDDEN_FOLDER,
                      hiddenFolderBox.isChecked());
    editor.putBoolean(PERFERENCES_CHECKED_SEARCH_HIDDEN_FILE,
                      hiddenFileBox.isChecked());
    
    editor.putBoolean(PERFERENCES_CHECKED_SEARCH_SIZE_SPECIFY,
                      sizeSpecifyBox.isChecked());
    
    editor.putBoolean(PERFERENCES_CHECKED_SEARCH_CUSTOM,
                      customBox.isChecked());
    editor.putBoolean(PERFERENCES_CHECKED_SEARCH_APP,
                      appBox.isChecked());
    editor.putBoolean(PERFERENCES_CHECKED_SEARCH_DOCUMENT,
                      documentBox.isChecked());
    editor.putBoolean(PERFERENCES_CHECKED_SEARCH_VIDEO,
                      videoBox.isChecked());
    editor.putBoolean(PERFERENCES_CHECKED_SEARCH_AUDIO,
                      audioBox.isChecked());
    editor.putBoolean(PERFERENCES_CHECKED_SEARCH_IMAGE,
                      imageBox.isChecked());
    
    editor.putBoolean(PERFERENCES_CHECKED_SEARCH_TYPE_SPECIFY,
                      typeSpecifyBox.isChecked());
    
    // commit writes synchronously before the dialog closes, so a FilterDialog opened right
    // afterwards reads the new values.
    editor.commit();
    return preference;
  }
  
  /**
   * Fills the views from saved preferences and falls back to built-in defaults for any missing
   * key. Those defaults match resetDefaults: hidden folders, hidden files and images start
   * checked, and every other box starts unchecked.
   */
  private SharedPreferences loadPreferences() {
    if (includeTypeEdit == null || excludeTypeEdit == null ||
        sizeFromEdit == null || sizeToEdit == null ||
        noMediaBox == null || hiddenFolderBox == null ||
        hiddenFileBox == null || sizeSpecifyBox == null ||
        customBox == null || appBox == null || documentBox == null ||
        videoBox == null || audioBox == null || imageBox == null ||
        typeSpecifyBox == null) {
      return null;
    }
    
    Context context = getContext();
    if (context == null) {
      return null;
    }
    
    SharedPreferences preference =
        context.getSharedPreferences(PREFERENCES_NAME,
                                     Context.MODE_PRIVATE);
    
    // A null default leaves the field empty on first run, and refreshViews then clears the
    // matching checkbox.
    includeTypeEdit.setText(
        preference.getString(PERFERENCES_FILE_TYPE_INCLUDE,
                             null));
    excludeTypeEdit.setText(
        preference.getString(PERFERENCES_FILE_TYPE_EXCLUDE,
                             null));
    
    sizeFromEdit.setText(
        preference.getString(PERFERENCES_FILE_SIZE_FROM, null));
    sizeToEdit.setText(
        preference.getString(PERFERENCES_FILE_SIZE_TO, null));

    noMediaBox.setChecked(
        preference.getBoolean(PERFERENCES_CHECKED_SEARCH_NOMEDIA,
                              false));
    hiddenFolderBox.setChecked(
        preference.getBoolean(PERFERENCES_CHECKED_SEARCH_HIDDEN_FOLDER,
                              true));
    hiddenFileBox.setChecked(
        preference.getBoolean(PERFERENCES_CHECKED_SEARCH_HIDDEN_FILE,
                              true));
    
    sizeSpecifyBox.setChecked(
        preference.getBoolean(PERFERENCES_CHECKED_SEARCH_SIZE_SPECIFY,
                              false));
    customBox.setChecked(
        preference.getBoolean(PERFERENCES_CHECKED_SEARCH_CUSTOM,
                              false));
    
    appBox.setChecked(
        preference.getBoolean(PERFERENCES_CHECKED_SEARCH_APP, false));
    documentBox.setChecked(
        preference.getBoolean(PERFERENCES_CHECKED_SEARCH_DOCUMENT,
                              false));
    videoBox.setChecked(
        preference.getBoolean(PERFERENCES_CHECKED_SEARCH_VIDEO,
                              false));
    audioBox.setChecked(
        preference.getBoolean(PERFERENCES_CHECKED_SEARCH_AUDIO,
                              false));
    imageBox.setChecked(
        preference.getBoolean(PERFERENCES_CHECKED_SEARCH_IMAGE,
                              true));
    
    typeSpecifyBox.setChecked(
        preference.getBoolean(PERFERENCES_CHECKED_SEARCH_TYPE_SPECIFY,
                              false));
    return preference;
  }
  
  /**
   * Used by the reset action button. It restores only the checkbox defaults; the include, exclude
   * and size texts are left as they are.
   */
  private void resetDefaults() {
    if (noMediaBox == null || hiddenFolderBox == null ||
        hiddenFileBox == null || sizeSpecifyBox == null ||
        customBox == null || appBox == null ||
        documentBox == null || videoBox == null ||
        audioBox == null || imageBox == null ||
        typeSpecifyBox == null) {
      return;
    }
    
    noMediaBox.setChecked(false);
    hiddenFolderBox.setChecked(true);
    hiddenFileBox.setChecked(true);
    
    sizeSpecifyBox.setChecked(false);
    
    customBox.setChecked(false);
    appBox.setChecked(false);
    documentBox.setChecked(false);
    videoBox.setChecked(false);
    audioBox.setChecked(false);
    imageBox.setChecked(true);
    
    typeSpecifyBox.setChecked(false);
  }
  
  /**
   * Passes the type selections to ExtensionFilter, which is static and outside this dialog. It
   * sends only the type boxes and the custom text; the hidden, no-media and size choices reach
   * only the preferences file.
   */
  private void applyFilter() {
    if (imageBox == null || audioBox == null ||
        videoBox == null || documentBox == null ||
        appBox == null || customBox == null ||
        includeTypeEdit == null || excludeTypeEdit == null) {
      return;
    }
    
    boolean image     = imageBox.isChecked();
    boolean audio     = audioBox.isChecked();
    boolean video     = videoBox.isChecked();
    boolean document  = documentBox.isChecked();
    boolean app       = appBox.isChecked();
    boolean custom    = customBox.isChecked();
    String include =
        includeTypeEdit.getText().toString();
    String exclude =
        excludeTypeEdit.getText().toString();
    
    ExtensionFilter.setImage(image);
    ExtensionFilter.setAudio(audio);
    ExtensionFilter.setVideo(video);
    ExtensionFilter.setDocument(document);
    ExtensionFilter.setApp(app);
    
    // The same flags are sent again together with custom and both extension strings, so the filter
    // receives the full type selection in one call.
    ExtensionFilter.setFilter(image, audio, video, document, app,
                              custom, include, exclude);
  }
  
  /**
   * Shows the R.id.og view only while the type-specify box is checked.
   */
  private void updateTypeSpecifyVisibility() {
    if (typeSpecifyBox == null) {
      return;
    }
    
    final int vis =
        (typeSpecifyBox.isChecked()) ? View.VISIBLE : View.GONE;
    findViewById(R.id.og).setVisibility(vis);
  }
  
  /**
   * If no type box, custom included, is checked, restricting by type has nothing to select, so the
   * type-specify box is unchecked.
   */
  private void clearTypeSpecifyIfNone() {
    if (typeSpecifyBox == null || imageBox == null ||
        audioBox == null || videoBox == null ||
        documentBox == null || appBox == null ||
        customBox == null) {
      return;
    }
    
    if (!imageBox.isChecked() && !audioBox.isChecked() &&
        !videoBox.isChecked() && !documentBox.isChecked() &&
        !appBox.isChecked() && !customBox.isChecked()) {
      
      typeSpecifyBox.setChecked(false);
    }
  }
  
  /**
   * Shows R.id.hg and R.id.nc only when custom and type-specify are both checked, because either
   * box alone hides them. This is why both TypeCheckListener and TypeSpecifyCheckListener call
   * this method.
   */
  private void updateCustomVisibility() {
    if (customBox == null || typeSpecifyBox == null) {
      return;
    }
    
    final int vis =
        (customBox.isChecked() && typeSpecifyBox.isChecked()) ?
        View.VISIBLE : View.GONE;
    findViewById(R.id.hg).setVisibility(vis);
    findViewById(R.id.nc).setVisibility(vis);
  }
  
  /**
   * A custom selection with no include or exclude text matches nothing, so custom is unchecked.
   */
  private void clearCustomIfEmpty() {
    if (includeTypeEdit == null || excludeTypeEdit == null ||
        customBox == null) {
      return;
    }
    
    String includeType = includeTypeEdit.getText().toString();
    String excludeType = excludeTypeEdit.getText().toString();
    
    if (StringUtils.isEmpty(includeType) && StringUtils.isEmpty(excludeType)) {
      customBox.setChecked(false);
    }
  }
  
  private void updateSizeVisibility() {
    if (sizeSpecifyBox == null) {
      return;
    }
    
    final int vis =
        (sizeSpecifyBox.isChecked()) ? View.VISIBLE : View.GONE;
    findViewById(R.id.rc).setVisibility(vis);
  }
  
  /**
   * If both size fields are empty, there is no range to apply, so size-specify is unchecked.
   */
  private void clearSizeIfEmpty() {
    if (sizeFromEdit == null || sizeToEdit == null ||
        sizeSpecifyBox == null) {
      return;
    }
    
    String sizeFromText = sizeFromEdit.getText().toString();
    String sizeToText   = sizeToEdit.getText().toString();
    
    if (StringUtils.isEmpty(sizeFromText) && StringUtils.isEmpty(sizeToText)) {
      sizeSpecifyBox.setChecked(false);
    }
  }

  /**
   * Opens the preset list, starting from the current bounds. Text that cannot be parsed, or is
   * empty, is passed as -1, meaning unset.
   */
  private void showSizeDialog() {
    if (sizeFromEdit == null || sizeToEdit == null) {
      return;
    }
    
    String from = sizeFromEdit.getText().toString();
    String to   = sizeToEdit.getText().toString();
    
    // The new dialog is kept in sizeDialog so that dismissSizeDialog can cancel it later.
    sizeDialog = new SizeListDialog(getContext(),
                                    StringUtils.parseLong(from, -1L),
                                    StringUtils.parseLong(to, -1L),
                                    new SizePresetListener());
    sizeDialog.show();
  }
  
  private void dismissSizeDialog() {
    if (sizeDialog == null) {
      return;
    }
    
    sizeDialog.cancel();
  }
  
  /**
   * Writes a range into the two size fields, where a negative bound means unset and leaves that
   * field empty.
   */
  private void setSizeRange(long from, long to) {
    if (sizeFromEdit == null || sizeToEdit == null) {
      return;
    }
    
    long min = from;
    long max   = to;
    // The two bounds are swapped only when both are set. For example, from 500 and to 100 gives a
    // from field of 100 and a to field of 500, while from -1 and to 100 leaves the from field
    // empty and sets the to field to 100.
    if (from >= 0 && to >= 0 && min > max) {
      long temp = min;
      min       = max;
      max     = temp;
    }
    
    sizeFromEdit.setText((min < 0) ? null : Long.toString(min));
    sizeToEdit.setText((max < 0) ? null : Long.toString(max));
  }
  
  /**
   * Re-parses both fields and writes them back through setSizeRange. Reversed bounds are swapped,
   * and text that does not parse becomes empty, which clearSizeIfEmpty then treats as empty.
   */
  private void syncSizeFromEdits() {
    if (sizeFromEdit == null || sizeToEdit == null) {
      return;
    }
    
    long from =
        StringUtils.parseLong(
            sizeFromEdit.getText().toString(), -1L);
    long to =
        StringUtils.parseLong(
            sizeToEdit.getText().toString(), -1L);
    
    setSizeRange(from, to);
  }
  
  /**
   * Sets a size label to the unit text alone, or to the unit joined with the formatted byte size
   * when the field holds a valid number. For example, empty text shows only the unit.
   */
  private void formatSizeLabel(TextView labelView, Editable textEditor, String unit) {
    if (labelView == null || textEditor == null) {
      return;
    }
    
    String text = textEditor.toString();
    
    long size = StringUtils.parseLong(text, -1L);
    CharSequence labelText = unit;
    if (size >= 0) {// negative when the text is not a valid size
      labelText =
          FormatUtils.join(unit, FormatUtils.formatSize(size), " ");
    }
    
    labelView.setText(labelText);
  }
  
  /**
   * Order matters here. Clearing custom can leave no type ticked, so it runs before
   * clearTypeSpecifyIfNone. The size fields are normalised before clearSizeIfEmpty, so text
   * emptied there counts as empty. The visibility updates come after all clears so they see the
   * final states; an explicit call is needed because setChecked on an unchanged box fires no
   * listener.
   */
  private void refreshViews() {
    clearCustomIfEmpty();
    clearTypeSpecifyIfNone();
    syncSizeFromEdits();
    clearSizeIfEmpty();
    updateCustomVisibility();
    updateTypeSpecifyVisibility();
    updateSizeVisibility();
  }
  
  /**
   * Ignores anything that is not a LongRange, including the null that SizePresetListener passes
   * when there is no adapter.
   */
  private void applySizePreset(Object item) {
    if (!(item instanceof LongRange)) {
      return;
    }
    
    LongRange range = (LongRange) item;
    setSizeRange(range.min, range.max);
  }
  
  @Override
  public void initViews(Context context) {
    if (context == null) {
      return;
    }
    
    // Adds the reset action to the R.id.om view and makes it visible. Tapping it runs
    // resetDefaults.
    DialogHelper.setVisible(ViewUtils.createActionButton(findViewById(R.id.om),
                                    true, R.drawable.wl, R.string.qi,
                                    new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {
                                        resetDefaults();
                                      }
                                    }), true);
    
    ViewUtils.applyTheme(findViewById(R.id.ax));
    
    // Each checkbox gets a row view whose click toggles it through CheckBoxToggleListener. The
    // type boxes also get listeners so that the visibility of dependent views follows the checked
    // state.
    typeSpecifyBox = (CheckBox) findViewById(R.id.ng);
    typeSpecifyBox.setOnCheckedChangeListener(new TypeSpecifyCheckListener());
    
    View typeSpecifyRow = findViewById(R.id.wg);
    typeSpecifyRow.setOnClickListener(new CheckBoxToggleListener(typeSpecifyBox));
    ViewUtils.applyTheme(typeSpecifyRow);
    
    imageBox = (CheckBox) findViewById(R.id.dg);
    imageBox.setOnCheckedChangeListener(new TypeCheckListener());
    
    View imageRow = findViewById(R.id.mg);
    imageRow.setOnClickListener(new CheckBoxToggleListener(imageBox));
    ViewUtils.applyTheme(imageRow);
    
    audioBox = (CheckBox) findViewById(R.id.ig);
    audioBox.setOnCheckedChangeListener(new TypeCheckListener());
    
    View audioRow = findViewById(R.id.qg);
    audioRow.setOnClickListener(new CheckBoxToggleListener(audioBox));
    ViewUtils.applyTheme(audioRow);
    
    videoBox = (CheckBox) findViewById(R.id.fg);
    videoBox.setOnCheckedChangeListener(new TypeCheckListener());
    
    View videoRow = findViewById(R.id.rg);
    videoRow.setOnClickListener(new CheckBoxToggleListener(videoBox));
    ViewUtils.applyTheme(videoRow);
    
    documentBox = (CheckBox) findViewById(R.id.cg);
    documentBox.setOnCheckedChangeListener(new TypeCheckListener());
    
    View documentRow = findViewById(R.id.sg);
    documentRow.setOnClickListener(new CheckBoxToggleListener(documentBox));
    ViewUtils.applyTheme(documentRow);
    
    appBox = (CheckBox) findViewById(R.id.bg);
    appBox.setOnCheckedChangeListener(new TypeCheckListener());
    
    View appRow = findViewById(R.id.zg);
    appRow.setOnClickListener(new CheckBoxToggleListener(appBox));
    ViewUtils.applyTheme(appRow);
    
    customBox = (CheckBox) findViewById(R.id.xg);
    customBox.setOnCheckedChangeListener(new TypeCheckListener());
    
    View customRow = findViewById(R.id.ag);
    customRow.setOnClickListener(new CheckBoxToggleListener(customBox));
    ViewUtils.applyTheme(customRow);
    
    includeTypeLabel = (TextView) findViewById(R.id.tg);
    ViewUtils.applyTheme(includeTypeLabel);
    includeTypeEdit  = (EditText) findViewById(R.id.ug);
    ViewUtils.setupEditText(includeTypeEdit);
    
    // Both extension fields go through a TextInputFilter.
    ViewUtils.setInputFilter(includeTypeEdit, new TextInputFilter());
    
    excludeTypeLabel = (TextView) findViewById(R.id.vc);
    ViewUtils.applyTheme(excludeTypeLabel);
    excludeTypeEdit  = (EditText) findViewById(R.id.mc);
    ViewUtils.setupEditText(excludeTypeEdit);
    
    ViewUtils.setInputFilter(excludeTypeEdit, new TextInputFilter());
    
    ViewUtils.applyTheme(findViewById(R.id.an));
    
    sizeSpecifyBox = (CheckBox) findViewById(R.id.qc);
    sizeSpecifyBox.setOnCheckedChangeListener(new SizeCheckListener());
    
    View sizeSpecifyRow = findViewById(R.id.pc);
    sizeSpecifyRow.setOnClickListener(new CheckBoxToggleListener(sizeSpecifyBox));
    ViewUtils.applyTheme(sizeSpecifyRow);
    
    sizeFromLabel = (TextView) findViewById(R.id.sc);
    ViewUtils.applyTheme(sizeFromLabel);
    sizeFromEdit = (EditText) findViewById(R.id.cc);
    // Each size field relabels itself on every edit through SizeTextWatcher, using its own unit
    // string. Both size buttons open the same preset dialog.
    sizeFromEdit.addTextChangedListener(new SizeTextWatcher(sizeFromLabel,
        context.getString(R.string.ql)));
    View sizeFromButton = findViewById(R.id.yc);
    sizeFromButton.setOnClickListener(new SizeDialogOpener());
    
    sizeToLabel = (TextView) findViewById(R.id.ec);
    ViewUtils.applyTheme(sizeToLabel);
    sizeToEdit = (EditText) findViewById(R.id.bc);
    sizeToEdit.addTextChangedListener(new SizeTextWatcher(sizeToLabel,
        context.getString(R.string.wl)));
    View sizeToButton = findViewById(R.id.ac);
    sizeToButton.setOnClickListener(new SizeDialogOpener());
    
    ViewUtils.applyTheme(findViewById(R.id.gn));
    
    // The hidden-file, hidden-folder and no-media boxes have no change listener. Their states
    // matter only when they are saved in savePreferences.
    hiddenFileBox = (CheckBox) findViewById(R.id.hx);
    View hiddenFileRow = findViewById(R.id.xx);
    hiddenFileRow.setOnClickListener(new CheckBoxToggleListener(hiddenFileBox));
    ViewUtils.applyTheme(hiddenFileRow);
    
    hiddenFolderBox = (CheckBox) findViewById(R.id.wl);
    View hiddenFolderRow = findViewById(R.id.ux);
    hiddenFolderRow.setOnClickListener(new CheckBoxToggleListener(hiddenFolderBox));
    ViewUtils.applyTheme(hiddenFolderRow);
    
    noMediaBox = (CheckBox) findViewById(R.id.ml);
    View noMediaRow = findViewById(R.id.vl);
    noMediaRow.setOnClickListener(new CheckBoxToggleListener(noMediaBox));
    ViewUtils.applyTheme(noMediaRow);
  }
  
  /**
   * Closing the dialog is the point where choices take effect: the form is normalised, saved and
   * applied, in that order, before the base class cancels the dialog.
   */
  @Override
  public void cancel() {
    // Normalising first means the saved and applied state never keeps custom checked with no text,
    // or size-specify checked with empty fields.
    refreshViews();
    
    savePreferences();
    applyFilter();
    
    super.cancel();
  }
  
  /**
   * Updates both dependent sections, because custom visibility also depends on this box.
   */
  private final class TypeSpecifyCheckListener
      implements CompoundButton.OnCheckedChangeListener {
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
      updateTypeSpecifyVisibility();
      updateCustomVisibility();
    }
  }
  
  /**
   * The same listener is attached to every type box. Only custom affects visibility, but
   * rechecking is cheap.
   */
  private final class TypeCheckListener implements CompoundButton.OnCheckedChangeListener
  {
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked)
    {
      updateCustomVisibility();
    }
  }
  
  private final class SizeCheckListener implements CompoundButton.OnCheckedChangeListener
  {
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked)
    {
      updateSizeVisibility();
    }
  }
  
  /**
   * Cancels any size dialog that is already open before it shows a new one, so that sizeDialog
   * refers to the only one.
   */
  private final class SizeDialogOpener implements View.OnClickListener
  {
    @Override
    public void onClick(View v)
    {
      dismissSizeDialog();
      
      showSizeDialog();
    }
  }
  
  private final class SizeTextWatcher implements TextWatcher
  {
    private final TextView label;
    private final String unit;
    
    private SizeTextWatcher(TextView label, String unit)
    {
      this.label = label;
      this.unit = unit;
    }
    
    @Override
    public void afterTextChanged(Editable editable)
    {
      formatSizeLabel(this.label, editable, this.unit);
    }
    
    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after)
    {}
    
    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count)
    {}
  }
  
  /**
   * Applies the tapped preset to the size fields and then closes the list.
   */
  private final class SizePresetListener implements AdapterView.OnItemClickListener
  {
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
    {
      applySizePreset((adapter == null) ? null : adapter.getItemAtPosition(position));
      dismissSizeDialog();
    }
  }
  
  /**
   * Name of the private preferences file used by savePreferences and loadPreferences. Each key
   * below stores one field or checkbox.
   */
  private static final String PREFERENCES_NAME = "perferences";

  private static final String PERFERENCES_FILE_TYPE_INCLUDE =
      "PERFERENCES_FILE_TYPE_INCLUDE";
  private static final String PERFERENCES_FILE_TYPE_EXCLUDE =
      "PERFERENCES_FILE_TYPE_EXCLUDE";
  private static final String PERFERENCES_FILE_SIZE_FROM    = "PERFERENCES_FILE_SIZE_FROM";

  private static final String PERFERENCES_FILE_SIZE_TO = "PERFERENCES_FILE_SIZE_TO";

  private static final String PERFERENCES_CHECKED_SEARCH_NOMEDIA =
      "PERFERENCES_CHECKED_SEARCH_NOMEDIA";

  private static final String PERFERENCES_CHECKED_SEARCH_HIDDEN_FOLDER =
      "PERFERENCES_CHECKED_SEARCH_HIDDEN_FOLDER";

  private static final String PERFERENCES_CHECKED_SEARCH_HIDDEN_FILE =
      "PERFERENCES_CHECKED_SEARCH_HIDDEN_FILE";

  private static final String PERFERENCES_CHECKED_SEARCH_SIZE_SPECIFY =
      "PERFERENCES_CHECKED_SEARCH_SIZE_SPECIFY";

  private static final String PERFERENCES_CHECKED_SEARCH_CUSTOM =
      "PERFERENCES_CHECKED_SEARCH_CUSTOM";

  private static final String PERFERENCES_CHECKED_SEARCH_APP =
      "PERFERENCES_CHECKED_SEARCH_APP";

  private static final String PERFERENCES_CHECKED_SEARCH_DOCUMENT =
      "PERFERENCES_CHECKED_SEARCH_DOCUMENT";

  private static final String PERFERENCES_CHECKED_SEARCH_VIDEO =
      "PERFERENCES_CHECKED_SEARCH_VIDEO";

  private static final String PERFERENCES_CHECKED_SEARCH_AUDIO =
      "PERFERENCES_CHECKED_SEARCH_AUDIO";

  private static final String PERFERENCES_CHECKED_SEARCH_IMAGE =
      "PERFERENCES_CHECKED_SEARCH_IMAGE";

  private static final String PERFERENCES_CHECKED_SEARCH_TYPE_SPECIFY =
      "PERFERENCES_CHECKED_SEARCH_TYPE_SPECIFY";

  
  private TextView includeTypeLabel;
  private EditText includeTypeEdit;
  
  private TextView excludeTypeLabel;
  private EditText excludeTypeEdit;
  
  private TextView sizeFromLabel;
  private EditText sizeFromEdit;
  
  private TextView sizeToLabel;
  private EditText sizeToEdit;
  
  private CheckBox noMediaBox;
  private CheckBox hiddenFolderBox;
  private CheckBox hiddenFileBox;
  
  private CheckBox imageBox;
  private CheckBox audioBox;
  private CheckBox videoBox;
  private CheckBox documentBox;
  private CheckBox appBox;
  private CheckBox customBox;
  
  private CheckBox typeSpecifyBox;
  private CheckBox sizeSpecifyBox;
  
  /**
   * The current or last preset dialog. It is null until a size button is first tapped, and
   * dismissSizeDialog checks for that.
   */
  private SizeListDialog sizeDialog;
}
