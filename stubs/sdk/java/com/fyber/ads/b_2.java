// Stand-in for the Fyber SDK, which no registry here serves: an ad format.
package com.fyber.ads;

public class b_2 {
}
