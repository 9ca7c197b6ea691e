/*
 * Turns repository name strings into JNDI compound names; every parser shares one static syntax
 * table.
 */
package com.wm.app.repo.jndi.wmrepo;

import java.util.Properties;

import javax.naming.CompoundName;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingException;

/**
 * Parses repository names: components separated by '/', read left to right.
 */
public class wmrepoNameParser implements NameParser {

    /**
     * Filled once in the static block and read by every parse, so "a/b/c" always splits into three
     * components.
     */
    static final Properties syntax = new Properties();

    static {
        syntax.put("jndi.syntax.direction", "left_to_right");
        syntax.put("jndi.syntax.separator", "/");
    }

    public wmrepoNameParser() {
    }

    public Name parse(String name) throws NamingException {
        return new CompoundName(name, syntax);
    }
}
