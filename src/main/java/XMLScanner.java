/*
 * Turns a character stream into the tokens of a small XML subset, one per scan() call, and keeps
 * the name or text of the last token for the getters. Two modes share the state: outside a tag
 * scan() gathers text and skips markup declarations and processing instructions, and once '<' or
 * '</' is returned, inTag switches to reading names, quoted values and '=' until '>' or '/>'
 * clears it. A one-character pushback in pending lets a name or text end on the character that
 * begins the next token, and next() counts line and column for every error position.
 */
import java.io.IOException;
import java.io.Reader;

/**
 * Tokenizer of XMLParser. scan() returns the token codes listed in XMLParser's header:
 * 0 - identifier, 1 - value, 2 - start of tag, 3 - end of tag, 4 - start of closing tag,
 * 5 - end of empty element, 6 - assignment, 7 - end of input.
 * The prolog, processing instructions and comments are skipped. Text between tags is trimmed,
 * and text that is only whitespace is no token.
 */
public class XMLScanner { 
    /**
     * Marks an empty pushback; it must differ from -1 because end of input is itself pushed back
     * after a name or text.
     */
    private static final int NONE = -2;

    private Reader  reader;
    private int     pending = NONE; // a character read ahead and put back
    private boolean inTag;          // between "<" or "</" and the ">" or "/>" that ends the tag
    private int     line = 1;
    /**
     * Characters read on the current line: 0 just after a newline, so the first character of a
     * line is column 1.
     */
    private int     column;
    private String  identifier;
    private String  value;

    public XMLScanner(Reader reader) { 
        this.reader = reader;
    }

    /**
     * A pushed-back character returns without recounting, so each character moves line and column
     * once; an IOException becomes an XMLException at the current position.
     */
    private int next() { 
        int ch = pending;
        if (ch != NONE) { 
            pending = NONE;
            return ch;
        }
        try { 
            ch = reader.read();
        } catch (IOException x) { 
            throw new XMLException(line, column, x.toString());
        }
        if (ch == '\n') { 
            line += 1;
            column = 0;
        } else { 
            column += 1;
        }
        return ch;
    }

    /**
     * matched counts how much of end has just been read; on a mismatch it restarts at 1 when the
     * character begins end, so "??>" still ends at its '>'. End of input before end throws.
     */
    private void skip(String end) { 
        int matched = 0;
        while (matched < end.length()) { 
            int ch = next();
            if (ch < 0) { 
                throw new XMLException(line, column, "Unexpected end of input");
            }
            matched = ch == end.charAt(matched) ? matched + 1 : ch == end.charAt(0) ? 1 : 0;
        }
    }

    private static boolean isNameChar(int ch) { 
        return Character.isDigit((char)ch) || Character.isLowerCase((char)ch) 
            || Character.isUpperCase((char)ch) || ch == '_' || ch == '-' || ch == '.' || ch == ':';
    }

    /**
     * Loops only past whitespace-only text or skipped markup; every other path returns a token.
     */
    public int scan() { 
        while (true) { 
            int ch = next();
            if (inTag) { 
                while (ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n') { 
                    ch = next();
                }
                switch (ch) { 
                  // End of input inside a tag is returned as 7 rather than thrown, so the caller
                  // decides about the unfinished tag.
                  case -1:
                    return 7;
                  case '>':
                    inTag = false;
                    return 3;
                  // '/' must be followed at once by '>'; "/ >" is an error.
                  case '/':
                    if (next() != '>') { 
                        throw new XMLException(line, column, "'>' expected");
                    }
                    inTag = false;
                    return 5;
                  case '=':
                    return 6;
                  // The value ends at the same quote that opened it, so the other quote may appear
                  // inside; characters are kept as read, with no entity decoding.
                  case '"':
                  case '\'':
                    StringBuffer buf = new StringBuffer();
                    int quote = ch;
                    while ((ch = next()) != quote) { 
                        if (ch < 0) { 
                            throw new XMLException(line, column, "Value is not closed");
                        }
                        buf.append((char)ch);
                    }
                    value = buf.toString();
                    return 1;
                  default:
                    if (!isNameChar(ch)) { 
                        throw new XMLException(line, column, "Unexpected character '" + (char)ch + "'");
                    }
                    // The first non-name character is pushed back, so an '=', '/' or '>' right
                    // after a name is the next token.
                    StringBuffer name = new StringBuffer();
                    do { 
                        name.append((char)ch);
                    } while (isNameChar(ch = next()));
                    pending = ch;
                    identifier = name.toString();
                    return 0;
                }
            }
            if (ch < 0) { 
                return 7;
            }
            // "</" gives 4 and "<?" or "<!" is skipped; any other character after '<' is pushed
            // back so the tag's name is read in tag mode.
            if (ch == '<') { 
                ch = next();
                if (ch == '/') { 
                    inTag = true;
                    return 4;
                } else if (ch == '?') { 
                    skip("?>");
                } else if (ch == '!') { 
                    skip(next() == '-' ? "-->" : ">");
                } else { 
                    pending = ch;
                    inTag = true;
                    return 2;
                }
                continue;
            }
            // Text runs to the next '<' or end of input; that character is pushed back so it
            // starts the next token.
            StringBuffer text = new StringBuffer();
            while (ch != '<' && ch >= 0) { 
                text.append((char)ch);
                ch = next();
            }
            pending = ch;
            value = text.toString().trim();
            if (value.length() != 0) { 
                return 1;
            }
        }
    }

    public String getIdentifier() { 
        return identifier;
    }

    public String getValue() { 
        return value;
    }

    /**
     * Line and column are those of the last character read, which after a name or text is the
     * pushed-back one.
     */
    public int getLine() { 
        return line;
    }

    public int getColumn() { 
        return column;
    }
}
