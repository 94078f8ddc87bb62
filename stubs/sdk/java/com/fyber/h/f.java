// Stand-in for the Fyber SDK, which no registry here serves: a request error.
package com.fyber.h;

public class f {
}
