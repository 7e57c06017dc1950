/*
 * Holds a value string paired with a tag string, visible only within its package.
 */
package com.bridatro.fitepl1213.activity;

class FilterObject {	
    FilterObject(String value, String tag) {
        this.value = value;
        this.tag = tag;
    }
    
    String value;
    String tag;
}
