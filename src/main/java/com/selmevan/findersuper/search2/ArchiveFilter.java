/*
 * Finds scanned files whose name, before the extension, ends in a number and turns that number
 * into a 32-character zero-padded digit string, stored with the text before it as the prefix. The
 * number can be Arabic or full-width digits, Chinese numerals (including the alternative forms and
 * 万/亿/兆 groups), or a single circled, parenthesized, dotted or Roman serial symbol. onFileFound
 * builds one such entry per file into matches and bumps AppConfig.foundCount. processResults later
 * sorts matches and walks it once, keeping in seriesGroups only runs of two or more consecutive
 * entries that share a prefix (as FileUtils.isSameName judges) and a number. onFailure passes
 * seriesGroups and the error to MainActivity.onScanFinished.
 */
package com.selmevan.findersuper.search2;

import com.selmevan.findersuper.AppConfig;
import com.selmevan.findersuper.MainActivity;
import com.selmevan.findersuper.util.FileUtils;
import com.selmevan.findersuper.util.StringUtils;
import com.selmevan.findersuper.results.ViewSettings;
import com.selmevan.findersuper.results.sort.GroupKeyComparator;
import com.selmevan.findersuper.results.BaseItem;
import com.selmevan.findersuper.results.FileGroup;
import com.selmevan.findersuper.results.HashedFileEntry;
import com.selmevan.findersuper.results.ScanFile;
import com.selmevan.findersuper.results.filter.FileFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

// 找出文件名（扩展名之前）末尾的序号，并按前缀分组
public final class ArchiveFilter extends ResultGrouper
{
    // 当前模式使用分组结果返回
    protected final ArrayList<FileGroup> seriesGroups;

    /**
     * Holds every entry built by onFileFound until processResults sorts, groups and then clears
     * it; the initial capacities of both lists are only starting sizes.
     */
    protected final ArrayList<HashedFileEntry> matches;

    public ArchiveFilter(final ArrayList<? extends BaseItem> evtParam, final FileFilter evtFilter)
    {
        super(evtParam, evtFilter);

        matches = new ArrayList<>(2);
        seriesGroups = new ArrayList<>(128);
    }

    // 自右向左解析扩展名之前的序号（阿拉伯数字、全角数字、中文数字、罗马数字、带圈或括号序号），
    // 转换为 32 位数字串；不符合则返回 null
    private final HashedFileEntry buildEntry(final ScanFile file, final String name)
    {
        if (file == null || name == null) {
            return null;
        }

        // Finds the last dot by scanning backwards; extidx ends at -1 when the name has no dot.
        final int length = name.length();
        // 最后一个点的位置，没有则为 -1
        int extidx = length - 1;
        for (; extidx > -1; --extidx) {
            if (name.charAt(extidx) == '.') {
                break;
            }
        }

        // 扩展名（包括点）
        final String ext = extidx > 0 ? name.substring(extidx) : null;

        // Digits are written from the right end, so a short number stays left-padded with '0',
        // e.g. "12" gives 30 zeros then "12". This matches the "%032d" width used for serial
        // symbols, so both kinds of number have the same length.
        final char[] chars = {
            '0', '0', '0', '0', '0', '0', '0', '0',
            '0', '0', '0', '0', '0', '0', '0', '0',
            '0', '0', '0', '0', '0', '0', '0', '0',
            '0', '0', '0', '0', '0', '0', '0', '0'
        };

        // 已读到数字
        int matched = 0;
        // 已读到中文数字
        int hanzi = 0;
        // Index of the first character left of the number; the prefix is name[0..firstidx]. It
        // stays -1 if the number reaches the start of the name or the loop stops because all 32
        // positions were used.
        int firstidx = -1;

        // Write position in chars: 31 is the ones digit and each Arabic digit moves it one place
        // left.
        int numidx = 31;
        // 万、亿、兆 之后的位数偏移
        int optz = 0;

        // Scans right to left from just before the extension. It stops at the start of the name or
        // once numidx drops below 0 after 32 digits, leaving firstidx at -1 and so the prefix
        // null.
        scan:
        for (int idx = (extidx > 0 ? extidx : length) - 1; idx > -1 && numidx > -1; --idx) {
            final char eachChar = name.charAt(idx);
            char digit = 0;
            char hanziDigit = 0;
            int serial = 0;

            switch (eachChar) {
                // 阿拉伯数字、全角数字
                case '0':
                case '\uff10':
                    digit = '0';
                    break;
                case '1':
                case '\uff11':
                    digit = '1';
                    break;
                case '2':
                case '\uff12':
                    digit = '2';
                    break;
                case '3':
                case '\uff13':
                    digit = '3';
                    break;
                case '4':
                case '\uff14':
                    digit = '4';
                    break;
                case '5':
                case '\uff15':
                    digit = '5';
                    break;
                case '6':
                case '\uff16':
                    digit = '6';
                    break;
                case '7':
                case '\uff17':
                    digit = '7';
                    break;
                case '8':
                case '\uff18':
                    digit = '8';
                    break;
                case '9':
                case '\uff19':
                    digit = '9';
                    break;

                // 单个字符的序号：Ⅰ ⅰ ❶ ㈠ ① ⑴ ⒈
                case '\u2160':
                case '\u2170':
                case '\u2776':
                case '\u3220':
                case '\u2460':
                case '\u2474':
                case '\u2488':
                    serial = 1;
                    break;
                case '\u2161':
                case '\u2171':
                case '\u2777':
                case '\u3221':
                case '\u2461':
                case '\u2475':
                case '\u2489':
                    serial = 2;
                    break;
                case '\u2162':
                case '\u2172':
                case '\u2778':
                case '\u3222':
                case '\u2462':
                case '\u2476':
                case '\u248a':
                    serial = 3;
                    break;
                case '\u2163':
                case '\u2173':
                case '\u2779':
                case '\u3223':
                case '\u2463':
                case '\u2477':
                case '\u248b':
                    serial = 4;
                    break;
                case '\u2164':
                case '\u2174':
                case '\u277a':
                case '\u3224':
                case '\u2464':
                case '\u2478':
                case '\u248c':
                    serial = 5;
                    break;
                case '\u2165':
                case '\u2175':
                case '\u277b':
                case '\u3225':
                case '\u2465':
                case '\u2479':
                case '\u248d':
                    serial = 6;
                    break;
                case '\u2166':
                case '\u2176':
                case '\u277c':
                case '\u3226':
                case '\u2466':
                case '\u247a':
                case '\u248e':
                    serial = 7;
                    break;
                case '\u2167':
                case '\u2177':
                case '\u277d':
                case '\u3227':
                case '\u2467':
                case '\u247b':
                case '\u248f':
                    serial = 8;
                    break;
                case '\u2168':
                case '\u2178':
                case '\u277e':
                case '\u3228':
                case '\u2468':
                case '\u247c':
                case '\u2490':
                    serial = 9;
                    break;
                case '\u2169':
                case '\u2179':
                case '\u277f':
                case '\u3229':
                case '\u2469':
                case '\u247d':
                case '\u2491':
                    serial = 10;
                    break;
                case '\u216a':
                case '\u246a':
                case '\u247e':
                case '\u2492':
                    serial = 11;
                    break;
                case '\u216b':
                case '\u246b':
                case '\u247f':
                case '\u2493':
                    serial = 12;
                    break;
                case '\u246c':
                case '\u2480':
                case '\u2494':
                    serial = 13;
                    break;
                case '\u246d':
                case '\u2481':
                case '\u2495':
                    serial = 14;
                    break;
                case '\u246e':
                case '\u2482':
                case '\u2496':
                    serial = 15;
                    break;
                case '\u246f':
                case '\u2483':
                case '\u2497':
                    serial = 16;
                    break;
                case '\u2470':
                case '\u2484':
                case '\u2498':
                    serial = 17;
                    break;
                case '\u2471':
                case '\u2485':
                case '\u2499':
                    serial = 18;
                    break;
                case '\u2472':
                case '\u2486':
                case '\u249a':
                    serial = 19;
                    break;
                case '\u2473':
                case '\u2487':
                case '\u249b':
                    serial = 20;
                    break;

                // 中文零：跳过
                case '\u3007': // 〇
                case '\u96f6': // 零
                    // Zero characters write nothing, since chars already holds '0' there, do not
                    // move numidx and do not set matched.
                    continue;

                // 中文数字
                case '\u4e00': // 一
                case '\u58f1': // 壱
                case '\u58f9': // 壹
                case '\u5f0c': // 弌
                    hanziDigit = '1';
                    break;
                case '\u4e8c': // 二
                case '\u5f10': // 弐
                case '\u8cae': // 貮
                case '\u8d30': // 贰
                case '\u5f0d': // 弍
                    hanziDigit = '2';
                    break;
                case '\u4e09': // 三
                case '\u53c1': // 叁
                case '\u53c2': // 参
                case '\u53c3': // 參
                case '\u53c4': // 叄
                case '\u5f0e': // 弎
                    hanziDigit = '3';
                    break;
                case '\u56db': // 四
                case '\u8086': // 肆
                    hanziDigit = '4';
                    break;
                case '\u4e94': // 五
                case '\u4f0d': // 伍
                    hanziDigit = '5';
                    break;
                case '\u516d': // 六
                case '\u9646': // 陆
                case '\u9678': // 陸
                    hanziDigit = '6';
                    break;
                case '\u4e03': // 七
                case '\u67d2': // 柒
                    hanziDigit = '7';
                    break;
                case '\u516b': // 八
                case '\u634c': // 捌
                    hanziDigit = '8';
                    break;
                case '\u4e5d': // 九
                case '\u7396': // 玖
                    hanziDigit = '9';
                    break;

                // 中文十百千：定位到组内的位
                case '\u5341': // 十
                case '\u62fe': // 拾
                    // Unit characters only move the write position inside the current four-digit
                    // group (offset by optz). For example, "二十五" puts 5 at 31, then 十 moves to 30
                    // and 二 is written there, giving ...25.
                    numidx = 30 - optz;
                    continue;
                case '\u4f70': // 佰
                case '\u767e': // 百
                case '\u964c': // 陌
                    numidx = 29 - optz;
                    continue;
                case '\u4edf': // 仟
                case '\u5343': // 千
                case '\u9621': // 阡
                    numidx = 28 - optz;
                    continue;

                // 中文万亿兆：开始新的分组
                case '\u4e07': // 万
                case '\u842c': // 萬
                    // Starts the ten-thousands group. For example, "三万二千" writes 二 at 28 after 千,
                    // then 万 sets 27 and 三 goes there, so the tail of chars is "32000".
                    numidx = 27;
                    optz = 4;
                    continue;
                case '\u4ebf': // 亿
                case '\u5104': // 億
                    numidx = 23;
                    optz = 8;
                    continue;
                case '\u5146': // 兆
                    numidx = 19;
                    optz = 12;
                    continue;

                // Before any digit is read, other characters are skipped, so "part3a" still yields
                // 3 with prefix "part". After a match, the first such character ends the number.
                default:
                    if (matched != 0) {
                        // 已匹配则只处理连续数字
                        firstidx = idx;
                        break scan;
                    }
                    continue;
            }

            // 单个字符的序号，直接生成记录
            if (serial > 0) {
                // A serial symbol ends parsing at once and becomes the whole number, even if
                // digits to its right were already read. The prefix excludes the symbol and,
                // unlike Chinese numerals, may be empty.
                return new HashedFileEntry(file.getPath(), file.flags, file.length(), null, file.lastModified(), name.substring(0, idx), ext, String.format(Locale.ROOT, "%032d", serial));
            }

            if (hanziDigit != 0) {
                // Chinese digits are written at numidx without moving it; only the unit and group
                // characters above reposition it.
                chars[numidx] = hanziDigit;
                hanzi = 1;
            } else {
                // 中文数字之前的阿拉伯数字不再计入
                if (hanzi != 0) {
                    // An Arabic digit to the left of a Chinese numeral ends the number and,
                    // because the prefix runs through firstidx, stays in the prefix: "卷2三" gives
                    // prefix "卷2" and number 3.
                    firstidx = idx;
                    break scan;
                }
                // Arabic digits fill consecutive places leftwards: for "vol12.zip", '2' goes to
                // 31, '1' to 30, and 'l' ends the scan with prefix "vol".
                chars[numidx--] = digit;
            }

            matched = 1;
        }

        // 序号之前的前缀
        String nums = null;
        if (firstidx > -1) {
            nums = name.substring(0, firstidx + 1);
        }
        // 数字替换结果
        final String mapped = new String(chars, 0, 32);

        // 中文数字需要有前缀
        return (matched == 0 || (hanzi == 1 && StringUtils.isEmpty(nums))) ? null :
               new HashedFileEntry(file.getPath(), file.flags, file.length(), null, file.lastModified(), nums, ext, mapped);
    }

    /**
     * Parses the value passed in ext as the file name. Only files whose name carries a number are
     * recorded and counted in the shared static AppConfig.foundCount.
     */
    @Override
    protected final void onFileFound(final HashMap<ScanFile, ScanFile> base, final FileFilter filter, final ScanFile file, final String prefix, final String ext)
    {
        if (file == null) {
            return;
        }

        final HashedFileEntry entry = buildEntry(file, ext);
        if (entry == null) {
            return;
        }

        // 记录匹配到序号的文件
        matches.add(entry);
        AppConfig.foundCount++;
    }

    /**
     * Grouping compares each entry only with the one before it, so it depends on the comparator
     * placing entries with the same prefix and number next to each other.
     */
    @Override
    protected final void processResults()
    {
        final GroupKeyComparator keyComparator = new GroupKeyComparator();
        Collections.sort(matches, keyComparator);

        String prevPrefix = null;

        // Placeholder group that is not in seriesGroups; when the first new prefix arrives, it is
        // empty and seriesGroups is still empty, so its pruning removes nothing.
        FileGroup group = new FileGroup(1, -1L, null);
        final int size = matches.size();
        String prevBase = null;
        // 组内与上一条相同的记录数
        int named = 0;

        for (int idx = 0; idx < size; ++idx) {
            // 已取消
            if (stopRequested) {
                // Cancelling returns without clearing matches, and seriesGroups keeps only the
                // groups built so far.
                return;
            }
            final HashedFileEntry entry = matches.get(idx);
            // Entries with an empty prefix or extension take no part in grouping, e.g. names made
            // only of digits.
            if (entry == null || StringUtils.isEmpty(entry.prefix) || StringUtils.isEmpty(entry.ext)) {
                continue;
            }

            final String current = entry.prefix;
            final String mapped = entry.base;

            // Example for one prefix with numbers 01, 01, 02. The second 01 sets named to 1, so 02
            // is added without removing anything. At the end named is 0, so 02 is pruned, leaving
            // the two 01 files. With 01, 02, 03 each entry replaces the previous one and the group
            // ends empty.
            if (FileUtils.isSameName(current, prevPrefix)) {
                // An empty number counts as the same run as a previous empty number, and as a new
                // run after a non-empty one.
                if (StringUtils.isEmpty(mapped)) {
                    if (!StringUtils.isEmpty(prevBase)) {
                        if (named <= 0 && group.size() > 0) {
                            group.remove(group.size() - 1);
                        }
                        group.add(entry);
                        named = 0;
                    } else {
                        ++named;
                        group.add(entry);
                    }
                } else if (!mapped.equals(prevBase)) {
                    // The run that just ended had one entry (named 0), so that entry is dropped
                    // before the new entry is added provisionally.
                    if (named <= 0 && group.size() > 0) {
                        group.remove(group.size() - 1);
                    }
                    group.add(entry);
                    named = 0;
                } else {
                    // Same number as the previous entry, so the run now has a duplicate and its
                    // entries are kept.
                    ++named;
                    group.add(entry);
                }
            } else {
                // 不同组：上一个组结束，统计总数
                AppConfig.processedCount += group.size();

                // The total was counted before this pruning, so processedCount includes the
                // provisional entry that is removed here.
                if (named <= 0 && group.size() > 0) {
                    group.remove(group.size() - 1);
                }
                // This relies on the last element of seriesGroups being the group that just ended; a
                // group left with one entry or none is discarded.
                if (group.size() <= 1 && seriesGroups.size() > 0) {
                    seriesGroups.remove(seriesGroups.size() - 1);
                }

                // The new group is added to seriesGroups immediately, which is what lets the
                // pruning for the next prefix remove it as the last element.
                group = new FileGroup(2, -1L, FileUtils.getGroupLabel(current));
                group.add(entry);

                seriesGroups.add(group);
                named = 0;
            }

            prevPrefix = current;
            prevBase = mapped;
        }

        // The last group never meets a new prefix, so the count and the same pruning are repeated
        // after the loop.
        AppConfig.processedCount += group.size();
        if (named <= 0 && group.size() > 0) {
            group.remove(group.size() - 1);
        }
        if (group.size() <= 1 && seriesGroups.size() > 0) {
            seriesGroups.remove(seriesGroups.size() - 1);
        }

        // Once grouping is done the flat list is emptied, so entries stay referenced here only
        // through seriesGroups; System.gc is just a request to the JVM.
        matches.clear();
        System.gc();
    }

    // 将分组结果交给界面
    @Override
    protected final void onFailure(final MainActivity evtParam, final Exception fatalError)
    {
        // The settings are built before the null check and used only for the callback below.
        final ViewSettings settings = new ViewSettings(1, false, false, -1);

        if (evtParam == null) {
            return;
        }
        // Whatever seriesGroups holds is passed on, including the partial groups left by a
        // cancelled processResults, together with fatalError as received.
        evtParam.onScanFinished(fatalError, seriesGroups, settings);
    }
}
