/*
 * Stores one IR command with a code, a name, an icon index and a short tag n. The setters return
 * this so calls can be chained, and the copy constructor duplicates all four fields.
 */
package com.norrizo.data;

import com.google.gson.annotations.Expose;
import com.norrizo.utils.StringTools;

import java.io.Serializable;

public class IRCommand implements Serializable {
    @Expose
    public String n = "";
    @Expose
    public int iconIndex = 1;
    @Expose
    public int code = 0;
    @Expose
    public String name = "";

    public IRCommand() {
    }

    public IRCommand(IRCommand command) {
        this.n = command.n;
        this.iconIndex = command.iconIndex;
        this.code = command.code;
        this.name = command.name;
    }

    public IRCommand setCode(int code) {
        this.code = code;
        return this;
    }

    public IRCommand setName(String name) {
        this.name = name;
        return this;
    }

    public IRCommand setN(String n) {
        this.n = n;
        return this;
    }

    public IRCommand setIconIndex(int iconIndex) {
        this.iconIndex = iconIndex;
        return this;
    }

    /**
     * Measures length in displayed characters through StringTools. A tag with an emoji must be
     * exactly one character and any other tag one or two, so empty text fails.
     */
    public static boolean isTagValid(String text) {
        int length = StringTools.getGraphicLength(text);
        if (StringTools.hasEmoji(text))
            return length == 1;
        else
            return length > 0 && length <= 2;
    }

    public String summery() {
        return "Code : " + code + ", Name : " + name + " ,n : " + n + " ,IconIndex : " + iconIndex;
    }
}
