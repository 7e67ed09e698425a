/*
 * Splits a UTF-8 resource into tokens separated by spaces, tabs and line breaks, and counts lines
 * as it goes. Callers open a reader, call nextToken until it throws EOFException, may ask
 * getLineNumber for messages, and then close it. Once the end of input is reached, the eof flag
 * makes every further nextToken call throw at once.
 */
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public final class TokenReader {
    private InputStream in;
    private InputStreamReader isr;
    private StringBuffer sb;
    private boolean eof;
    private int mSectionLineNumber;

    private TokenReader() {
    }

    /**
     * 打开读取数据的资源
     */
    public static TokenReader open(String filePath) {
        TokenReader reader = new TokenReader();
        reader.in = reader.getClass().getResourceAsStream(filePath);
        if (reader.in == null)
            throw new NullPointerException();
        try {
            reader.isr = new InputStreamReader(reader.in, "UTF-8");
            // Drops the resource's first character, so that character is never part of any token.
            reader.isr.skip(1);
        } catch (UnsupportedEncodingException e) {

        } catch (IOException e) {
            e.printStackTrace();
        }
        reader.sb = new StringBuffer();
        reader.eof = false;
        reader.mSectionLineNumber = 1;
        return reader;
    }

    /**
     * 读取token
     */
    public final String nextToken() throws IOException {
        try {
            if (eof)
                throw new EOFException();
            sb.delete(0, sb.length());

            int token = 0;
            try {
                // Lines are counted by carriage returns only, so the input is expected to use CRLF
                // line endings.
                for (token = isr.read(); token == ' ' || (token == '\r' || token == '\n' || token == '\t'); token = isr
                        .read()) {
                    if (token == '\r')
                        mSectionLineNumber++;
                }
                // Only spaces and line breaks were left: the input ends before another token.
                if (token == -1) {
                    eof = true;
                    throw new EOFException();
                }
                sb.append((char) token);
                // A token ends at a space, tab, carriage return or the end of input. For example,
                // "ab\r\ncd" yields "ab" with the line moved to 2, then "cd" with eof set, then
                // EOFException.
                for (token = isr.read(); token != -1 && token != ' ' && token != '\r' && token != '\t';) {
                    sb.append((char) token);
                    token = isr.read();
                }
                if (token == -1)
                    eof = true;
                else if (token == '\r') {
                    isr.skip(1); // \n
                    mSectionLineNumber++;
                }
            } catch (IOException ex) {
                throw ex;
            }
            return sb.toString();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * 获取当前行数
     */
    public final int getLineNumber() {
        // Once the last token has been read, this already returns -1.
        if (eof)
            return -1;
        return mSectionLineNumber;
    }

    /**
     * 关闭处理
     */
    public final void close() {
        try {
            in.close();
            isr.close();
            isr = null;
            in = null;
        } catch (IOException e) {

        }
    }

    /**
     * 不声明地重新抛出受检异常
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast does nothing at run time, so the original exception, checked or not,
        // propagates unchanged; the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }

}
