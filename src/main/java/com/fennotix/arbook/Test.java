/*
 * init calls the private get method, whose body is empty.
 */
package com.fennotix.arbook;

public class Test {

    void init(){
        get();
    }

    private void get() {

    }
}
