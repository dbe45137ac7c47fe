/*
 * Reads integers one at a time from a line-based reader, always keeping the next parsed value
 * ready. The constructor loads the first line and parses the first token. Each nextToken call
 * hands back that buffered value and parses the one after it. As a result, isFinished turns true
 * once no further token can be found.
 */
package util;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * A tokenizer for DIMACS files. The file must contain only integers separated 
 * by whitespace or newlines; a "c" skips the rest of its line.
 * 
 */
public class DimacsTokenizer implements IntegerTokenizer {

    private final BufferedReader _reader;
    private String _currentLine;
    private int _currentPosition;
    private int _nextToken;
    private boolean _finished;

    public DimacsTokenizer(BufferedReader reader) throws IOException {
        _reader = reader;
        _currentLine = _reader.readLine();
        _currentPosition = 0;
        _finished = false;
        findNextToken();
    }

    private void findNextToken() throws IOException {
        char nextChar;
        while (true) {
            boolean readNewLine;
            if (endOfLine()) {
                // Reaching the end of a line is handled like a comment. The placeholder character
                // is never parsed, because the branch below fetches the next line instead.
                nextChar = '0';
                readNewLine = true;
            } else {
                nextChar = nextChar();
                readNewLine = nextChar == 'c';
            }
            if (readNewLine) {
                // Stops as soon as the reader reports no buffered input. It sets the finished flag
                // and leaves the previous token untouched.
                if (_reader.ready()) {
                    _currentLine = _reader.readLine();
                    _currentPosition = 0;
                } else {
                    _finished = true;
                    return;
                }
            } else if (Character.isWhitespace(nextChar)) {
                continue;
            } else {
                break;
            }
        }
        int value = 0;
        final boolean negative;
        if (nextChar == '-') {
            negative = true;
        } else {
            negative = false;
            value = Character.digit(nextChar, 10);
        }
        boolean tokenFinished;
        // Consumes digits until a non-digit or the line end, and the terminating character is
        // consumed too. For "-12 3", the minus sets the sign, the digits build 1 and then 12, and
        // the space ends the token, giving -12.
        do {
            if (!endOfLine()) {
                final char newChar = nextChar();
                if (Character.isDigit(newChar)) {
                    value = 10 * value + Character.digit(newChar, 10);
                    tokenFinished = false;
                } else {
                    tokenFinished = true;
                }
            } else {
                tokenFinished = true;
            }
        } while (!tokenFinished);
        if (negative) {
            _nextToken = -value;
        } else {
            _nextToken = value;
        }
    }

    private boolean endOfLine() {
        return _currentLine == null || _currentPosition == _currentLine.length();
    }

    private char nextChar() {
        char result = _currentLine.charAt(_currentPosition);
        _currentPosition++;
        return result;
    }

    @Override
    public boolean isFinished() {
        return _finished;
    }

    @Override
    public int nextToken() {
        int result = _nextToken;
        try {
            findNextToken();
            return result;
        } catch (IOException ex) {
            // The interface method declares no checked exception, so read failures surface as an
            // unchecked exception.
            throw new IllegalStateException(ex);
        }
    }
}
