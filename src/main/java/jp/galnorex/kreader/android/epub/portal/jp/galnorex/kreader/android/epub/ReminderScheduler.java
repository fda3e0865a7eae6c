/*
 * Seeds a book store with a fixed set of sample records. A static initializer builds nineteen book
 * items, each tied to a slot number. scheduleTasks clears the store and inserts five entries whose
 * returned ids fill those slots. It then walks the items in order, fills dates, formats and text
 * fields from each item's prefix, saves each item through the repository and writes a one-byte
 * private file for it. Chosen indexes are then removed, upserted again or lose their file, so a
 * run ends with records in mixed states.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookFileInfo;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookItem;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookRepository;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubStore;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;

public class ReminderScheduler {

    /**
     * Shared, mutable array; scheduleTasks overwrites fields on these same objects each time it
     * runs, and an item's position decides which index-based case below applies to it.
     */
    private static BookFileInfo[] tasks;

    static {
        try {
            // The last constructor argument is the slot: 0, 1, 3 and 4 index into the five ids
            // inserted by scheduleTasks, and -1 links the item to no entry.
            tasks = new BookFileInfo[] {
                    new BookItem(SubstringDecryptor.substring(3009,"47* hw"), StringDecryptor.regionMatches("lqrw2&%ntlc\u007f|t<p{x9~ux}~1,0upf", 4), StringDecryptor.regionMatches("\u66fd\u7c4b6", 37), 0),
                    new BookItem(StringDecryptor.regionMatches("psnl$8", 5), StringDecryptor.regionMatches("{`af-76\u007fc}pnse/ali*ojino&>#d\u007fw", 19), SubstringDecryptor.substring(2109,"\u66e5\u7c53-"), 1),
                    new BookItem(SubstringDecryptor.substring(3233,"twj`(5"), StringDecryptor.regionMatches("`}~{6\"!jhp\u007fcxp8twt5rq|yzmrl)4\"", 40), SubstringDecryptor.substring(-36,"\u66a4\u7c10m"), 1),
                    new BookItem(StringDecryptor.regionMatches("ed{w9!", 16), SubstringDecryptor.substring(4,"lqrw2&%ntlc\u007f|t<p{x9~ux}~1)0upf"), StringDecryptor.regionMatches("\u66b1\u7c07\u007f", -23), 1),
                    new BookItem(SubstringDecryptor.substring(4,"qpoc%<"), StringDecryptor.regionMatches("1./,gqp%9#.4)#i+&'d% /(5|g}>%1", 89), StringDecryptor.regionMatches("\u66a5\u7c13j", 893), 1),
                    new BookItem(SubstringDecryptor.substring(121,",/28ph"), StringDecryptor.regionMatches("kpqv='&osm`~cu?q|y:\u007fzy~\u007f6*3tog", 3), StringDecryptor.regionMatches("\u66fd\u7c4b1", 5), 1),
                    new BookItem(StringDecryptor.regionMatches("psnl$=", 5), SubstringDecryptor.substring(-97,"wtur9+*c\u007fidzgi#m`}>{~urs:/7pk{"), StringDecryptor.regionMatches("\u66f3\u7c41:", 555), -1),
                    new BookItem(StringDecryptor.regionMatches("47* h~", 225), StringDecryptor.regionMatches("#89>u\u007f~7+58&;=w941r72!&'n|k,7/", 1739), StringDecryptor.regionMatches("\u66f4\u7c406", 44), 3),
                    new BookItem(SubstringDecryptor.substring(713,"<?\"(`w"), StringDecryptor.regionMatches("7tur9+*c\u007fidzgi#m`}>{~urs:!7pk{", 1023), StringDecryptor.regionMatches("\u66b4\u7c00w", 76), 3),
                    new BookItem(StringDecryptor.regionMatches("lorx0//", 153), SubstringDecryptor.substring(3,"kpqv='&osm`~cu?q|y:\u007fzy~\u007f6--0upf"), StringDecryptor.regionMatches("\u66f4\u7c40??", 140), 3),
                    new BookItem(SubstringDecryptor.substring(98,"76-!kvy"), SubstringDecryptor.substring(26,"rohm$0/dzbiujb&jef#dcnwt?\"%;|g\u007f"), SubstringDecryptor.substring(4,"\u66fc\u7c4876"), 3),
                    new BookItem(StringDecryptor.regionMatches("2= .f}\u007f", 71), StringDecryptor.regionMatches("?,-*asr;'alroa+ehe&cfmjk\"!#<ydr", 1015), SubstringDecryptor.substring(63,"\u66e7\u7c0dpp"), -1),
                    new BookItem(SubstringDecryptor.substring(405,"`c~|4+("), SubstringDecryptor.substring(6,"ns|y0$#hvn}a~v:vyz7pwz{x3.3/hsc"), SubstringDecryptor.substring(245,"\u66ad\u7c1bfk"), 4),
                    new BookItem(SubstringDecryptor.substring(6,"sram':8"), SubstringDecryptor.substring(4,"lqrw2&%ntlc\u007f|t<p{x9~ux}~1,*1jqe"), SubstringDecryptor.substring(1007,"\u66b7\u7c1d`f"), 4),
                    new BookItem(StringDecryptor.regionMatches(">9$*bad", 1131), SubstringDecryptor.substring(6,"ns|y0$#hvn}a~v:vyz7pwz{x3.5/hsc"), StringDecryptor.regionMatches("\u66ad\u7c1bfm", 2805), 4),
                    new BookItem(SubstringDecryptor.substring(165,"psnl$;="), StringDecryptor.regionMatches("lqrw2&%ntlc\u007f|t<p{x9~ux}~1,(1jqe", 4), StringDecryptor.regionMatches("\u66fb\u7c4940", 3), 4),
                    new BookItem(SubstringDecryptor.substring(5,"psnl$;<"), SubstringDecryptor.substring(129,"ivwt?)(mqkf|ak!s~\u007f<}xwp}4+,2wnx"), StringDecryptor.regionMatches("\u66ab\u7c19da", 595), 4),
                    new BookItem(StringDecryptor.regionMatches("2= .f}u", 71), StringDecryptor.regionMatches("o|}z1#\"kwq|b\u007fq;uxu6sv}z{2qyl)4\"", 295), SubstringDecryptor.substring(345,"\u66a1\u7c17jd"), 4),
                    new BookItem(StringDecryptor.regionMatches("sram':5", 6), StringDecryptor.regionMatches("kpqv='&osm`~cu?q|y:\u007fzy~\u007f6-$0upf", 3), StringDecryptor.regionMatches("\u66fb\u7c494?", 3), -1),
            };
        }catch(ImportException e){

        }
    }

    public static void scheduleTasks(Context context, EpubStore epubStore, BookRepository repository) throws FileNotFoundException, IOException{
        try {
            // Clearing first leaves the five entries inserted next as the only ones the loop can
            // link items to.
            epubStore.clearAll();
            // Ids are kept in insertion order and an item's slot picks one, so a slot of 5 or more
            // would throw ArrayIndexOutOfBoundsException.
            long[] slots = {
                    epubStore.insertWithUuid(SubstringDecryptor.substring(777,"\u66f1\u67bc:\u3087\u3086\u3085\u3084\u309b\u309a\u3099\u3098\u309f\u309e\u309d\u309c\u3093\u3092\u3091\u3090\u3097\u3096\u3095\u3094\u308b\u308a\u3089\u3088\u308f\u308e"), 1, "1"), // 0
                    epubStore.insertWithUuid(SubstringDecryptor.substring(94,"\u66a6\u67e9r"), 2, "2"), // 1
                    epubStore.insertWithUuid(StringDecryptor.regionMatches("\u66fd\u67b04", 5), 3, "1"), // 2
                    epubStore.insertWithUuid(SubstringDecryptor.substring(3,"\u66fb\u67b21"), 4, "2"), // 3
                    epubStore.insertWithUuid(StringDecryptor.regionMatches("\u66e7\u67f6t", 2623), 5, "1"), // 4
            };
            repository.begin();
            // Order matters: i drives the date offsets and the index checks below, so reordering
            // the array changes which items are removed, saved again or lose their file.
            for(int i = 0; i < tasks.length; i++){
                // a slot of -1 leaves the entry id at -1 instead of one of the inserted ids
                tasks[i].setEntryId(tasks[i].getSlot() == -1 ? -1 : slots[(int) tasks[i].getSlot()]);
                tasks[i].setPath(tasks[i].getPath());
                tasks[i].setStatus(2);

                // Nine formats in three groups, each opened by a marker "1", "2" or "3" and
                // followed by two values built from the prefix.
                tasks[i].setFormats(new String[]{"1", tasks[i].getPrefix() + StringDecryptor.regionMatches("67\u845b\u8008", 42), tasks[i].getPrefix() + SubstringDecryptor.substring(69,"yz\u3086\u30af\u30fe\u30a9"), "2", tasks[i].getPrefix() + SubstringDecryptor.substring(64,"|}\u8415\u8046"), tasks[i].getPrefix() + SubstringDecryptor.substring(1517,"qr\u308e\u30b7\u30e6\u30b1"), "3", tasks[i].getPrefix() + SubstringDecryptor.substring(4,"89\u8451\u8002"), tasks[i].getPrefix() + StringDecryptor.regionMatches("70\u30cc\u30e9\u30b8\u30f3", -85)});
                tasks[i].setSubtitle(tasks[i].getPrefix() + StringDecryptor.regionMatches("<=\u8aae\u660d,\u9572/", 32));
                tasks[i].setPublisher(tasks[i].getPrefix() + SubstringDecryptor.substring(1089,"}~\u8aef\u664am\u77abn"));
                tasks[i].setDisplayName(tasks[i].getPrefix() + SubstringDecryptor.substring(13,"12\u4f15\u792e\u541c"));

                SimpleDateFormat formatter = new SimpleDateFormat(SubstringDecryptor.substring(4,"}|\u007f~'DG$hi"));
                // Creation date is i days ahead in int arithmetic at 86,400,000 ms per day; i = 18
                // gives 1,555,200,000 and fits, but an index of 25 or more would overflow.
                tasks[i].setCreated(formatter.format(new Date(System.currentTimeMillis() + i * 1000 * 60 * 60 * 24)));

                // Long arithmetic; expiry is i - 9 days from now, so item 0 expired nine days ago,
                // item 9 expires now and item 18 in nine days.
                tasks[i].setExpiryDate(new Date(System.currentTimeMillis() + (i + 1 - 10) * 1000L * 60L * 60L * 24L));
                tasks[i].setRemoteId(tasks[i].getRemoteId());
                // The server URL is read once per item and a slash is appended.
                tasks[i].setSource(ApiResult.getServerUrl() + "/");

                // Only items 4 and 8 get a deadline: item 4's is 100 hours past (360,000,000 ms)
                // and item 8's is one minute ahead.
                if(i == 4 || i == 8){
                    if(i == 4){
                        tasks[i].setDeadline(new Date(System.currentTimeMillis() - 1000 * 60 * 60 * 100));
                    }
                    if(i == 8){
                        tasks[i].setDeadline(new Date(System.currentTimeMillis() + 1000 * 60));
                    }
                }

                repository.save(tasks[i]);

                // The file name joins a fixed prefix with the item's own prefix, so two items with
                // the same prefix would share one file.
                String sourcePath = StringDecryptor.regionMatches("akjmX", 675) + tasks[i].getPrefix();
                // MODE_PRIVATE creates or replaces a file of this name in the app's private files
                // directory.
                FileOutputStream outputStream = context.openFileOutput(sourcePath, Context.MODE_PRIVATE);
                // write(int) keeps only the low eight bits, so the file holds a single 0xFF byte.
                outputStream.write(-1);
                outputStream.close();

                repository.upsert(tasks[i]);

                // Items 0, 2, 3 and 7 are removed by name; of these, 2 and 7 stay removed.
                if(i == 0 || ( i == 2 || i == 3 || i == 7 ) ){
                    repository.removeByName(tasks[i].getPrefix());
                }
                // Items 0 and 3 are upserted again right after their removal, while 9 and 10 are
                // upserted a second time.
                if(i == 0 || ( i == 3 || i == 9 || i == 10 ) ){
                    repository.upsert(tasks[i]);
                }
                // Items 6 and 11 keep their records but lose their file.
                if(i == 6 || i == 11){
                    context.deleteFile(sourcePath);
                }
            }
        } catch (ImportException e) {}
    }
}
