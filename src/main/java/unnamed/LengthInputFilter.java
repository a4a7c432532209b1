package unnamed;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 最大长度限制，中文算2，其它的算1
 */
public class LengthInputFilter implements InputFilter {

    private int maxLength;
    private OverflowListener overflowListener;

    public LengthInputFilter(int maxLength, OverflowListener listener) {
        this.maxLength = maxLength;
        this.overflowListener = listener;
    }

    // 中文算2，其它字符算1
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The check measures source plus the part of dest that is kept. The trimming below adds 1
        // for code points under 256 and 2 for the rest. For example, with maxLength 4 and dest
        // "ab" (count 2), typing two Han characters keeps only the first (2+2=4); the second would
        // make 6.
        if (StringWidthUtils.measureWidth(source.toString() + dest.subSequence(0, dstart) + dest.subSequence(dend, dest.length())) > maxLength) {
            if (overflowListener != null) {
                overflowListener.onOverflow();
            }

            StringBuilder newBuilder = new StringBuilder();

            // dest len
            double count = StringWidthUtils.measureWidth(dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length()));
            for (int i = 0; i < source.length(); ) {
                int codePoint = Character.codePointAt(source, i);

                // < 256 the same as ascii
                if (codePoint < 256) {
                    count += 1;
                } else {
                    count += 2;
                }

                if (count <= maxLength) {
                    newBuilder.append(Character.toChars(codePoint));
                    i += Character.charCount(codePoint);
                } else {
                    break;
                }
            }

            // Returns the trimmed text, which may be empty, in place of the typed input.
            source = newBuilder.toString();
        }

        return source;
    }

    /*max length overflow*/
    public interface OverflowListener {
        void onOverflow();
    }
}
