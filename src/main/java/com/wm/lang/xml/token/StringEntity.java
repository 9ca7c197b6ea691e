/*
 * Holds an entity whose replacement text is a plain string, and expands that text on demand.
 * getExpandedValue drives the work. parse splits the raw text into literal strings and referenced
 * entities. validate walks nested StringEntity children to reject cyclic inclusion. append then
 * joins the pieces. The result is cached in expandedValue, and for write it is cached again as a
 * char array. The fields parsed, children and expandedValue are filled lazily and shared by these
 * methods, so parse must run before append.
 */
package com.wm.lang.xml.token;

import com.wm.lang.xml.token.resources.TokenExceptionBundle;
import com.wm.util.List;
import com.wm.util.Name;

public class StringEntity extends Entity {
    /**
     * Used both to choose the reference character and to look up referenced names.
     */
    EntityTable    entityTable;
    String         unparsedValue;
    boolean        parsed;
    /**
     * Mixed list of literal String pieces and entities added through addAsChild; null when the raw
     * text holds no reference character.
     */
    List           children;
    String         expandedValue;
    /**
     * Char copy of the expanded text, made once by write and reused on later writes.
     */
    char []        parseableValue;

    StringEntity(Name name, EntityTable entityTable, String value) {
        super(name);
        this.entityTable   = entityTable;
        this.unparsedValue = value;
    }

    /**
     * Adds the entity object itself rather than its text, so expansion waits until append walks
     * the list.
     */
    void addAsChild(List container) {
        container.addElement(this);
    }

    /**
     * Parsing and the cycle check run only on the first call. A value without references gets
     * expandedValue directly from parse, which skips the buffer step.
     */
    String getExpandedValue() throws java.io.IOException, TokenException {
        if (expandedValue == null) {
            if (!parsed) {
                parse();
                validate();
            }

            if (expandedValue == null) {
                StringBuffer buffer = new StringBuffer();
                append(buffer);
                expandedValue = buffer.toString();
            }
        }

        return expandedValue;
    }

    void write(InputBuffer buffer) throws java.io.IOException, TokenException {
        if (parseableValue == null) {
            parseableValue = getExpandedValue().toCharArray();
        }

        buffer.write(parseableValue, 0, parseableValue.length);
    }

    void parse() throws java.io.IOException, TokenException
    {
        children = parse(unparsedValue);
        parsed   = true;

        // if no children get generated, then this is a simple string; expanded string value == value
        if (children == null)
            expandedValue = unparsedValue;
    }

    /**
     * Splits str at references of the form refChar, name, semicolon. For example, with '&' the
     * input "a&b;c" adds "a", looks up b (between index 2 and the semicolon at 4), resumes at 5
     * and adds the tail "c", giving ["a", entity b, "c"]. Returns null when str has no reference
     * character at all.
     */
    List parse(String str) throws java.io.IOException, TokenException {
        char   refChar;
        int    searchIndex,  // index from which the search for new EE refs should begin
               currentIndex; // index of the semicolon ending the current reference
        int    refIndex;     // index within the string being parsed of a ref that is being currently evaluated
        int    length;
        String refNameStr;
        List   container;
        Entity entity;
        int    charRefCode;

        searchIndex  = 0;
        // General entity references use '&' and parameter entity references use '%'; only one kind
        // is recognized for a given table.
        refChar      = entityTable.containsGEs() ? '&' : '%';

        if ((refIndex = str.indexOf(refChar)) == -1)
            // nothing to parse; return
            return null;

        length  = str.length();
        // create our own vector to hold the parsed string components
        container = new List();

        do {
            if (refIndex != searchIndex)
                // add non ref string (if any) preceding the reference
                container.addElement(str.substring(searchIndex, refIndex));

            // Steps past the reference character. If it was the last character of str, the else
            // branch keeps it as literal text.
            if (++refIndex < length) {
                // string till the next semicolon is a potential Entity reference
                if ((currentIndex = str.indexOf(';', refIndex)) == -1)
                    throw new TokenException (TokenExceptionBundle.class, TokenExceptionBundle.INVALID_GE_REFERENCE, "");

                refNameStr = str.substring(refIndex, currentIndex);
                // Character references are tried only for '&', and -1 means the name is not one,
                // so it is treated as an entity name. With '%', every name goes to the entity
                // table.
                charRefCode = refChar == '%' ? -1 : EntityTable.resolveCharRef(refNameStr);

                if (charRefCode != -1) {
                    container.addElement(EntityTable.toString(charRefCode));
                } else {
                    if (entityTable != null) {
                        if ((entity = entityTable.getEntity(Name.create(refNameStr))) != null) {
                            entity.addAsChild(container);
                        } else {
                            throw new TokenException (TokenExceptionBundle.class, TokenExceptionBundle.CANNOT_RESOLVE_ENTITY, "", new String [] {String.valueOf(refChar), refNameStr});
                        }
                    }
                }

                // Reset so the loop ends unless another reference character follows the semicolon.
                refIndex     = -1;
                searchIndex = ++currentIndex;

                if (searchIndex < length)
                    refIndex = str.indexOf(refChar, searchIndex);
            } else {
                // Points back at the trailing reference character so the tail copy below emits it;
                // for example, "ab&" yields ["ab", "&"].
                searchIndex = refIndex - 1;
                // break out of loop; must be the last character
                refIndex = -1;
            }
        } while ((refIndex != -1) && (refIndex < length));

        // Copies any literal text after the last reference.
        if ((searchIndex != -1) && (searchIndex < length))
            container.addElement(str.substring(searchIndex, length));

        return container;
    }

    /**
     * Throws RECURSIVE_INCLUDE when a nested string entity leads back to a name already on the
     * current inclusion path. This entity's own name is not pre-seeded, so a self reference is
     * caught one level down. The same list is reused for each child; isValid pops names on
     * success, so the list is empty again between children.
     */
    void validate() throws java.io.IOException, TokenException {
        List      parsedComponents;
        Object    originator;
        int       size;
        String [] exceptionArgs;
        String    str;

        if (children == null)
            return;

        parsedComponents = new List();
        size              = children.size();

        for (int i = 0; i < size; i++) {
            if ((originator = children.elementAt(i)) instanceof StringEntity) {
                if (!((StringEntity) originator).isValid(parsedComponents)) {
                    str = "PE ";

                    if (entityTable.containsGEs)
                        str = "GE ";

                    exceptionArgs = new String [] {str, name.toString(),
                                                   str, ((Entity) originator).getName().toString()};

                    throw new TokenException (TokenExceptionBundle.class, TokenExceptionBundle.RECURSIVE_INCLUDE, "",
                                              exceptionArgs);
                }
            }
        }

    }

    /**
     * Depth-first cycle check. parsedComponents holds the names on the current path, compared by
     * reference with ==, and the name is pushed before visiting children and popped after they all
     * pass. On failure it returns false at once. Parsing here also ensures that every nested
     * string entity is parsed before append walks it.
     */
    boolean isValid(List parsedComponents) throws java.io.IOException, TokenException {
        Object component;

        // must call parse first, unfortunately (since it might be a forward reference)
        if (!parsed)
            parse();

        if (children == null)
            return true;

        // infinite recursion check
        for (int i = 0; i < parsedComponents.size(); i++)
            if (name == parsedComponents.elementAt(i))
                return false;

        parsedComponents.addElement(name);

        for (int i = 0; i < children.size(); i++)
            if ((component = children.elementAt(i)) instanceof StringEntity)
                if (!((StringEntity) component).isValid(parsedComponents))
                    return false;

        parsedComponents.removeElement(name);

        return true;
    }

    /**
     * Requires a prior parse, after which either expandedValue or children is set. Non-String
     * children are cast to StringEntity, and nested ones reuse their own cached expandedValue when
     * it is present.
     */
    void append(StringBuffer buffer) {
        int    size;
        Object component;

        if (expandedValue == null) {
            size = children.size();

            for (int i = 0; i < size; i++) {
                component = children.elementAt(i);

                if (component instanceof String)
                    buffer.append((String) component);
                else
                    ((StringEntity) component).append(buffer);
            }
        } else {
            buffer.append(expandedValue);
        }
    }
}
