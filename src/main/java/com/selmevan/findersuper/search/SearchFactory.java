/*
 * Builds the background search task for the search mode chosen elsewhere in the app. The single
 * static method reads the mode code from AppConfig.searchType and the chosen folders from the
 * FolderManager singleton. It then switches on that code. Some cases construct a scanner or filter
 * at once. Others first read their options from the "perferences_fast" SharedPreferences file and
 * turn negative (unset or unparsable) numbers into open bounds. Any code without a case leaves the
 * switch and gets a DuplicateTask configured from the separate "perferences" file, so callers must
 * set the global mode and folder state before calling.
 */
package com.selmevan.findersuper.search;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.selmevan.findersuper.AppConfig;
import com.selmevan.findersuper.PreferenceStore;
import com.selmevan.findersuper.util.StringUtils;
import com.selmevan.findersuper.export.AudioScanTask;
import com.selmevan.findersuper.export.ApkScanner;
import com.selmevan.findersuper.export.DuplicateTask;
import com.selmevan.findersuper.export.EmptyFolderTask;
import com.selmevan.findersuper.export.HashReportWriter;
import com.selmevan.findersuper.export.ImageScanTask;
import com.selmevan.findersuper.export.NameGroupScanner;
import com.selmevan.findersuper.export.SimilarImageScanner;
import com.selmevan.findersuper.export.TreeListWriter;
import com.selmevan.findersuper.export.VideoScanTask;
import com.selmevan.findersuper.export.VideoScanner;
import com.selmevan.findersuper.results.FolderHistory;
import com.selmevan.findersuper.results.FolderManager;
import com.selmevan.findersuper.results.ChecksumTarget;
import com.selmevan.findersuper.results.BaseItem;
import com.selmevan.findersuper.results.ScanFile;
import com.selmevan.findersuper.results.criteria.CheckedCriteria;
import com.selmevan.findersuper.results.criteria.FastCriteria;
import com.selmevan.findersuper.results.criteria.SortSelector;
import com.selmevan.findersuper.search2.ArchiveFilter;
import com.selmevan.findersuper.search2.AudioTagFilter;
import com.selmevan.findersuper.search2.ImageHeaderFilter;
import com.selmevan.findersuper.search2.LargeContentFilter;
import com.selmevan.findersuper.search2.MixedNameFilter;
import com.selmevan.findersuper.search2.PlainTextFilter;
import com.selmevan.findersuper.search2.ResultGrouper;
import com.selmevan.findersuper.search2.VideoMetadataFilter;

import java.io.File;
import java.util.ArrayList;

//按类型构造搜索任务
public final class SearchFactory {
    /**
     * Returns a ready-made task for the current mode. It returns null when the context is null,
     * and also for codes 502 and 503 when no usable target is found, so callers must check the
     * result before starting it.
     */
    public static WakeableThread create(Context context, Intent intent) {
        // Checked first because several branches and the default path read SharedPreferences or
        // the external cache directory through the context.
        if (context == null) return null;
        // Fetched once and shared by most cases. Codes 511, 501, 502 and 503 ignore it and build
        // their own input from FolderHistory or from a single target.
        ArrayList<? extends BaseItem> selectPath = FolderManager.getInstance().getFolders();
        // Global state rather than an intent extra, so whatever screen launches the search must
        // assign it beforehand.
        int type = AppConfig.searchType;
        switch (type) {
            // Codes 201 to 205 differ only in the number given to SortSelector (1 to 5). Each
            // passes no CheckedCriteria and the fixed selector key that is also the default at the
            // end of the method.
            case 201:
                return new DuplicateTask(
                    selectPath,
                    new SortSelector(1),
                    "PERFERENCES_CHECKED_SHORTEST"
                );
            case 202:
                return new DuplicateTask(
                    selectPath,
                    new SortSelector(2),
                    "PERFERENCES_CHECKED_SHORTEST"
                );
            case 203:
                return new DuplicateTask(
                    selectPath,
                    new SortSelector(3),
                    "PERFERENCES_CHECKED_SHORTEST"
                );
            case 204:
                return new DuplicateTask(
                    selectPath,
                    new SortSelector(4),
                    "PERFERENCES_CHECKED_SHORTEST"
                );
            case 205:
                return new DuplicateTask(
                    selectPath,
                    new SortSelector(5),
                    "PERFERENCES_CHECKED_SHORTEST"
                );
            // The similar-image scan takes two thresholds, both resolved by PreferenceStore from
            // the same fast preferences object.
            case 251:
                // Declared inside the switch block, so the name stays in scope for the later
                // cases, which reassign it without redeclaring. Jumping straight to a later case
                // skips this assignment, which is why each of those cases sets it again.
                SharedPreferences sharedPreferences = context.getSharedPreferences(
                    "perferences_fast", Context.MODE_PRIVATE
                );
                int strictThreshold = PreferenceStore.readStrictThreshold(
                    context, sharedPreferences
                );
                int looseThreshold = PreferenceStore.readLooseThreshold(
                    context, sharedPreferences
                );
                return new SimilarImageScanner(
                    selectPath, null, strictThreshold, looseThreshold
                );
            case 305:
                return new ApkScanner(selectPath, null, context);
            case 255:
                return new ImageScanTask(selectPath, null, context);
            case 256:
                return new VideoScanTask(selectPath, null);
            case 301:
                return new AudioScanTask(selectPath, null);
            case 302:
                return new VideoScanner(selectPath, null);
            case 303:
                return new NameGroupScanner(selectPath, null);
            case 511:
                // Scans the saved history paths instead of selectPath, with no criteria and the
                // flag set to true.
                return new ResultGrouper(FolderHistory.getInstance().getPathItems(), null, true);
            case 351:
                // Case 351 collects every fast-search option and packs it into one FastCriteria,
                // so the ResultGrouper below gets name, type, size, time and content rules
                // together.
                sharedPreferences = context.getSharedPreferences(
                    "perferences_fast", Context.MODE_PRIVATE
                );
                //字符串
                String search = sharedPreferences.getString(
                    "PERFERENCES_FAST_SEARCH_ENTER_NAME_SEARCH_STRING",
                    null
                );
                // These three switches say how the search string is applied: to the path, as a
                // regular expression and with case sensitivity. All default to off.
                boolean checkPath = sharedPreferences.getBoolean(
                    "PERFERENCES_FAST_SEARCH_CHECK_FILE_PATH", false
                );
                boolean checkRegularExpression = sharedPreferences.getBoolean(
                    "PERFERENCES_FAST_SEARCH_CHECK_REGULAR_EXPRESSION", false
                );
                boolean checkCaseSensitiveAll = sharedPreferences.getBoolean(
                    "PERFERENCES_FAST_SEARCH_CHECK_CASE_SENSITIVE", false
                );
                //类型
                boolean checkTypeAll = sharedPreferences.getBoolean(
                    "PERFERENCES_FAST_SEARCH_CHECK_TYPE_SPECIFY", false
                );
                boolean checkTypeImages = sharedPreferences.getBoolean(
                    "PERFERENCES_FAST_SEARCH_CHECK_IMAGE", false
                );
                boolean checkTypeAudios = sharedPreferences.getBoolean(
                    "PERFERENCES_FAST_SEARCH_CHECK_AUDIO", false
                );
                boolean checkTypeVideos = sharedPreferences.getBoolean(
                    "PERFERENCES_FAST_SEARCH_CHECK_VIDEO", false
                );
                boolean checkTypeDocuments = sharedPreferences.getBoolean(
                    "PERFERENCES_FAST_SEARCH_CHECK_DOCUMENT", false
                );
                boolean checkTypeApps = sharedPreferences.getBoolean(
                    "PERFERENCES_FAST_SEARCH_CHECK_APP", false
                );
                boolean checkTypeUser = sharedPreferences.getBoolean(
                    "PERFERENCES_FAST_SEARCH_CHECK_CUSTOM", false
                );
                // Include and exclude suffix lists stay null when never entered and are passed on
                // unchanged.
                String typeSuffix = sharedPreferences.getString(
                    "PERFERENCES_FAST_SEARCH_ENTER_TYPE_INCLUDE", null
                );
                String typeIgnore = sharedPreferences.getString(
                    "PERFERENCES_FAST_SEARCH_ENTER_TYPE_EXCLUDE", null
                );
                //大小
                boolean checkSizeAll = sharedPreferences.getBoolean(
                    "PERFERENCES_FAST_SEARCH_CHECK_SIZE_SPECIFY", false
                );
                // With -1 as the fallback, a missing or unparsable entry becomes negative and is
                // widened in the constructor call. For example, an empty minimum and a maximum of
                // "1024" gives a range of 0 to 1024, and both empty gives 0 to 999999999999.
                long sizeFrom = StringUtils.parseLong(sharedPreferences.getString(
                    "PERFERENCES_FAST_SEARCH_ENTER_SIZE_MIN", null
                ), -1);
                long sizeTo = StringUtils.parseLong(sharedPreferences.getString(
                    "PERFERENCES_FAST_SEARCH_ENTER_SIZE_MAX", null
                ), -1);
                //时间
                boolean checkModifyTimeAll = sharedPreferences.getBoolean(
                    "PERFERENCES_FAST_SEARCH_CHECK_TIME_SPECIFY", false
                );
                // Dates use the same -1 fallback. An unset start becomes 0, and an unset end
                // becomes 4133951999999; a set end counts its whole day, up to its last ms.
                long modifyTimeFrom = StringUtils.parseDate(sharedPreferences.getString(
                    "PERFERENCES_FAST_SEARCH_ENTER_TIME_FROM", null
                ), -1);
                // At construction a parsed end date gets 86400000 - 1 ms added. A value of T
                // therefore ends at T + 86399999, so files changed at any time that day still
                // match.
                long modifyTimeTo = StringUtils.parseDate(sharedPreferences.getString(
                    "PERFERENCES_FAST_SEARCH_ENTER_TIME_TO", null
                ), -1);
                //内容
                boolean checkContentAll = sharedPreferences.getBoolean(
                    "PERFERENCES_FAST_SEARCH_CHECK_CONTENT_SPECIFY", false
                );
                String hexHeader = sharedPreferences.getString(
                    "PERFERENCES_FAST_SEARCH_ENTER_CONTENT_HEADER", null
                );
                String hexEnding = sharedPreferences.getString(
                    "PERFERENCES_FAST_SEARCH_ENTER_CONTENT_TRAILER", null
                );
                // Offsets for the hex header and trailer match. An unset or unparsable value
                // becomes -1 here and then 0 in the constructor call.
                int parsedStartOffset = StringUtils.parseInt(sharedPreferences.getString(
                    "PERFERENCES_FAST_SEARCH_ENTER_CONTENT_HEADER_JUMP",
                    null
                ), -1);
                int parsedEndingOffset = StringUtils.parseInt(sharedPreferences.getString(
                    "PERFERENCES_FAST_SEARCH_ENTER_CONTENT_TRAILER_JUMP",
                    null
                ), -1);
                //负数表示未设置或无法解析，改用默认范围
                FastCriteria fastCriteria = new FastCriteria(
                    search, checkPath, checkRegularExpression, checkCaseSensitiveAll,
                    checkTypeAll,  checkTypeImages, checkTypeAudios, checkTypeVideos,
                    checkTypeDocuments, checkTypeApps, checkTypeUser, typeSuffix, typeIgnore,
                    checkSizeAll,
                    sizeFrom < 0 ? 0 : sizeFrom, sizeTo < 0  ? 999999999999l : sizeTo,
                    checkModifyTimeAll,
                    modifyTimeFrom < 0 ? 0 : modifyTimeFrom,
                    modifyTimeTo < 0 ? 4133951999999L : modifyTimeTo + 86400000L - 1,
                    checkContentAll, hexHeader, hexEnding,
                    parsedStartOffset < 0 ? 0 : parsedStartOffset, 
                    parsedEndingOffset < 0 ? 0 : parsedEndingOffset
                );
                // Only this mode and codes 501 and 511 create ResultGrouper. Here it gets the
                // folder list plus criteria instead of a null filter.
                return new ResultGrouper(selectPath, fastCriteria);
            case 353:
                return new ArchiveFilter(selectPath, null);
            case 354:
                return new LargeContentFilter(selectPath, null);
            case 359:
                sharedPreferences = context.getSharedPreferences(
                    "perferences_fast", Context.MODE_PRIVATE
                );
                // The default values here are strings, so a missing key parses to 768 or 5120.
                // Only a stored string that cannot be parsed gives -1, which becomes 0 or
                // Integer.MAX_VALUE, meaning that side has no limit.
                int width_min = StringUtils.parseInt(sharedPreferences.getString(
                    "PERFERENCES_FAST_BY_RESOLUTION_WIDTH_MIN", "768"
                ), -1);
                int width_max = StringUtils.parseInt(sharedPreferences.getString(
                    "PERFERENCES_FAST_BY_RESOLUTION_WIDTH_MAX", "5120"
                ), -1);
                int height_min = StringUtils.parseInt(sharedPreferences.getString(
                    "PERFERENCES_FAST_BY_RESOLUTION_HEIGHT_MIN", "768"
                ), -1);
                int height_max = StringUtils.parseInt(sharedPreferences.getString(
                    "PERFERENCES_FAST_BY_RESOLUTION_HEIGHT_MAX", "5120"
                ), -1);
                // Still formats JPEG, PNG, GIF, WebP and BMP default to on, their animated
                // variants to off. The three animated keys use the
                // "PERFERENCES_FAST_IMAGE_BY_RESOLUTION" prefix, so any screen writing them must
                // use exactly these strings.
                boolean mime_jpeg = sharedPreferences.getBoolean(
                    "PERFERENCES_FAST_BY_RESOLUTION_CHECK_JPEG", true
                );
                boolean mime_png = sharedPreferences.getBoolean(
                    "PERFERENCES_FAST_BY_RESOLUTION_CHECK_PNG", true
                );
                boolean mime_apng = sharedPreferences.getBoolean(
                    "PERFERENCES_FAST_IMAGE_BY_RESOLUTION_CHECK_APNG", false
                );
                boolean mime_gif = sharedPreferences.getBoolean(
                    "PERFERENCES_FAST_BY_RESOLUTION_CHECK_GIF", true
                );
                boolean mime_agif = sharedPreferences.getBoolean(
                    "PERFERENCES_FAST_IMAGE_BY_RESOLUTION_CHECK_AGIF", false
                );
                boolean mime_webp = sharedPreferences.getBoolean(
                    "PERFERENCES_FAST_BY_RESOLUTION_CHECK_WEBP", true
                );
                boolean mime_awebp = sharedPreferences.getBoolean(
                    "PERFERENCES_FAST_IMAGE_BY_RESOLUTION_CHECK_AWEBP", false
                );
                boolean mime_bmp = sharedPreferences.getBoolean(
                    "PERFERENCES_FAST_BY_RESOLUTION_CHECK_BMP", true
                );
                // Arguments follow width min/max, then height min/max, then the eight format flags
                // in the order they were read. Swapping any two flags would silently change which
                // format is filtered.
                return new ImageHeaderFilter(selectPath, null, width_min < 0 ? 0 : width_min,
                    width_max < 0 ? Integer.MAX_VALUE : width_max,
                    height_min < 0 ? 0 : height_min,
                    height_max < 0 ? Integer.MAX_VALUE : height_max,
                    mime_jpeg, mime_png, mime_apng, mime_gif, mime_agif, mime_webp, mime_awebp, mime_bmp);
            case 355:
                sharedPreferences = context.getSharedPreferences(
                    "perferences_fast", Context.MODE_PRIVATE
                );
                // Duration bounds default to "10" and "10800" when the keys are absent. An
                // unparsable value opens that end of the range, 0 below or Integer.MAX_VALUE
                // above.
                int second_min = StringUtils.parseInt(sharedPreferences.getString(
                    "PERFERENCES_FAST_AUDIO_BY_DURATION_DURATION_MIN",
                    "10"
                ), -1);
                int second_max = StringUtils.parseInt(sharedPreferences.getString(
                    "PERFERENCES_FAST_AUDIO_BY_DURATION_DURATION_MAX",
                    "10800"
                ), -1);
                // Artist, album and title stay null when never entered and are passed to
                // AudioTagFilter as they are.
                String tag_artist = sharedPreferences.getString(
                    "PERFERENCES_FAST_AUDIO_BY_DURATION_ARTIST", null
                );
                String tag_album = sharedPreferences.getString(
                    "PERFERENCES_FAST_AUDIO_BY_DURATION_ALBUM", null
                );
                String tag_title = sharedPreferences.getString(
                    "PERFERENCES_FAST_AUDIO_BY_DURATION_TITLE", null
                );
                return new AudioTagFilter(selectPath, null, second_min < 0 ? 0 : second_min,
                    second_max < 0 ? Integer.MAX_VALUE : second_max,
                    tag_artist, tag_album, tag_title);
            case 356:
                sharedPreferences = context.getSharedPreferences(
                    "perferences_fast", Context.MODE_PRIVATE
                );
                // Reuses the second_min and second_max variables declared in case 355, which is
                // legal because switch cases share one scope. They are always reassigned here from
                // the video keys, so no audio value carries over.
                second_min = StringUtils.parseInt(sharedPreferences.getString(
                    "PERFERENCES_FAST_VIDEO_BY_DURATION_DURATION_MIN",
                    "10"
                ), -1);
                second_max = StringUtils.parseInt(sharedPreferences.getString(
                    "PERFERENCES_FAST_VIDEO_BY_DURATION_DURATION_MAX",
                    "10800"
                ), -1);
                // Video frame bounds default to "128" and "4096" per side. Negative results are
                // widened the same way as durations.
                int width_v_min = StringUtils.parseInt(sharedPreferences.getString(
                    "PERFERENCES_FAST_VIDEO_BY_DURATION_WIDTH_MIN",
                    "128"
                ), -1);
                int width_v_max = StringUtils.parseInt(sharedPreferences.getString(
                    "PERFERENCES_FAST_VIDEO_BY_DURATION_WIDTH_MAX",
                    "4096"
                ), -1);
                int height_v_min = StringUtils.parseInt(sharedPreferences.getString(
                    "PERFERENCES_FAST_VIDEO_BY_DURATION_HEIGHT_MIN",
                    "128"
                ), -1);
                int height_v_max = StringUtils.parseInt(sharedPreferences.getString(
                    "PERFERENCES_FAST_VIDEO_BY_DURATION_HEIGHT_MAX",
                    "4096"
                ), -1);
                return new VideoMetadataFilter(selectPath, null, second_min < 0 ? 0 : second_min,
                    second_max < 0 ? Integer.MAX_VALUE : second_max,
                    width_v_min < 0 ? 0 : width_v_min,
                    width_v_max < 0 ? Integer.MAX_VALUE : width_v_max,
                    height_v_min < 0 ? 0 : height_v_min,
                    height_v_max < 0 ? Integer.MAX_VALUE : height_v_max);
            case 357:
                return new MixedNameFilter(selectPath, null);
            case 358:
                return new PlainTextFilter(selectPath, null);
            case 352:
                return new EmptyFolderTask(selectPath, null);
            case 501:
                //仅处理当前选中的一项，未选中时传入 null
                ChecksumTarget current = FolderManager.getInstance().selectedItem;
                // Wraps the selected item's parent, name and type in a one-element array. When
                // nothing is selected the array itself is null and is handed to ResultGrouper as
                // is.
                ScanFile[] currentFiles = current == null ? null : new ScanFile[] {
                    new ScanFile(current.parent, current.name, current.type)
                };
                return new ResultGrouper(currentFiles, null, true);
            case 503:
                // Looks up the item recorded by lastTag. This case builds a file tree listing for
                // that single item.
                ChecksumTarget target = FolderManager.getInstance().findTarget(
                    FolderManager.getInstance().lastTag
                );
                // A missing target, or one with a blank parent or name, aborts with null before
                // any file is created.
                if (target == null || StringUtils.isBlank(target.parent) || StringUtils.isBlank(target.name)) return null;
                ScanFile[] files = new ScanFile[] {
                    new ScanFile(target.parent, target.name, target.type)
                };
                // The listing is written under the app's external cache directory with a fixed
                // name, so each tree export targets the same file path.
                File outfile = new File(context.getExternalCacheDir(), "filetree.txt");
                sharedPreferences = context.getSharedPreferences(
                    "perferences_fast", Context.MODE_PRIVATE
                );
                //是否包含文件大小、日期、文件数量
                boolean contains_size = sharedPreferences.getBoolean(
                    "PERFERENCES_FAST_FILE_TREE_SIZE", false
                );
                boolean contains_date = sharedPreferences.getBoolean(
                    "PERFERENCES_FAST_FILE_TREE_DATE", false
                );
                boolean contains_number = sharedPreferences.getBoolean(
                    "PERFERENCES_FAST_FILE_TREE_NUMBER", false
                );
                //是否包含子目录
                boolean contains_sub = sharedPreferences.getBoolean(
                    "PERFERENCES_FAST_FILE_TREE_SUBFOLDER", true
                );
                //是否包含文件夹和文件
                boolean contains_folder = sharedPreferences.getBoolean(
                    "PERFERENCES_FAST_FILE_TREE_FOLDER", false
                );
                boolean contains_file = sharedPreferences.getBoolean(
                    "PERFERENCES_FAST_FILE_TREE_NAME", true
                );
                // The six booleans must stay in this order: size, date, number, subfolder, folder,
                // file.
                return new TreeListWriter(
                    files, outfile, contains_size, contains_date,
                    contains_number, contains_sub, contains_folder, contains_file
                );
            case 502:
                // Case 502 reuses target, files and outfile declared in case 503, and must assign
                // them all because control jumps straight here.
                target = FolderManager.getInstance().findTarget(
                    FolderManager.getInstance().lastTag
                );
                // Same guard as the tree export: without a usable parent and name there is no
                // checksum task.
                if (target == null || StringUtils.isBlank(target.parent) || StringUtils.isBlank(target.name)) return null;
                files = new ScanFile[] {
                    new ScanFile(target.parent, target.name, target.type)
                };
                outfile = new File(context.getExternalCacheDir(), "checksum.txt");
                sharedPreferences = context.getSharedPreferences(
                    "perferences_fast", Context.MODE_PRIVATE
                );
                // Only SHA-1 is on by default. CRC32, MD5, the header32 value and subfolder
                // recursion are all opt-in.
                boolean contains_crc32 = sharedPreferences.getBoolean(
                    "PERFERENCES_FAST_CHECKSUM_CRC32", false
                );
                boolean contains_md5 = sharedPreferences.getBoolean(
                    "PERFERENCES_FAST_CHECKSUM_MD5", false
                );
                boolean contains_sha1 = sharedPreferences.getBoolean(
                    "PERFERENCES_FAST_CHECKSUM_SHA1", true
                );
                boolean contains_header_32 = sharedPreferences.getBoolean(
                    "PERFERENCES_FAST_CHECKSUM_HEADER32", false
                );
                boolean contains_sub_folder = sharedPreferences.getBoolean(
                    "PERFERENCES_FAST_CHECKSUM_SUBFOLDER", false
                );
                // Writes the selected checksums for the single target to checksum.txt in the
                // external cache directory.
                return new HashReportWriter(
                    files, outfile, contains_crc32, contains_md5, contains_sha1,
                    contains_header_32, contains_sub_folder
                );
            // Every code without a case, including any new or unset value, falls through to the
            // general duplicate search below.
            default:
        }
        // Reads the duplicate-search options from the "perferences" file, a different store from
        // the "perferences_fast" file used by the cases above.
        SharedPreferences sharedPreferences = context.getSharedPreferences(
               "perferences", Context.MODE_PRIVATE
        );
        boolean checkType = sharedPreferences.getBoolean(
                "PERFERENCES_CHECKED_SEARCH_TYPE_SPECIFY", false
        );
        //指定大小
        boolean checkSize = sharedPreferences.getBoolean(
                "PERFERENCES_CHECKED_SEARCH_SIZE_SPECIFY", false
        );
        // Same -1 fallback as the fast search. A negative lower bound becomes 0 and a negative
        // upper bound becomes 999999999999.
        long sizeFrom = StringUtils.parseLong(sharedPreferences.getString(
                "PERFERENCES_FILE_SIZE_FROM", null
        ), -1);
        long sizeTo = StringUtils.parseLong(sharedPreferences.getString(
                "PERFERENCES_FILE_SIZE_TO", null
        ), -1);
        //隐藏文件
        boolean hiddenFile = sharedPreferences.getBoolean(
                "PERFERENCES_CHECKED_SEARCH_HIDDEN_FILE", true
        );
        boolean hiddenFolder = sharedPreferences.getBoolean(
                "PERFERENCES_CHECKED_SEARCH_HIDDEN_FOLDER", true
        );
        //NOMEDIA
        boolean checkNoMedia = sharedPreferences.getBoolean(
                "PERFERENCES_CHECKED_SEARCH_NOMEDIA", false
        );
        CheckedCriteria criteria = new CheckedCriteria(
                checkType, checkSize, sizeFrom < 0L ? 0 : sizeFrom,
                sizeTo < 0L ? 999999999999l : sizeTo, hiddenFile, hiddenFolder, checkNoMedia
        );
        // The key used when none is stored is the same constant that codes 201 to 205 pass, so an
        // untouched setting behaves like those modes as far as the selector goes.
        String selector = sharedPreferences.getString(
                "PERFERENCES_CHECKED_SELECTOR_ITEM",
                "PERFERENCES_CHECKED_SHORTEST"
        );
        // Unlike codes 201 to 205, this DuplicateTask gets the user's criteria and stored selector
        // rather than a SortSelector.
        return new DuplicateTask(selectPath, criteria, selector);
    }

}
