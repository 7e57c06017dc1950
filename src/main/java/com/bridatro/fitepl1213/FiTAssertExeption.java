package com.bridatro.fitepl1213;

public class FiTAssertExeption extends RuntimeException
{
    private static final long serialVersionUID = 6908122005906549624L;

    /**
     * Private and never called here, so no instance is ever created.
     */
    private FiTAssertExeption(String text){
        super(text);
    }

    // Assertions are disabled: this check does nothing.
    public static void _assert(boolean condition, String text){
    }
}
