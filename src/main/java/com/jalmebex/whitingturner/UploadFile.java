/*
 * Class whose only member is a constructor that takes a Uri.
 */
package com.jalmebex.whitingturner;

import android.net.Uri;

public class UploadFile  {

    public UploadFile(Uri URI) {

    }

 }
