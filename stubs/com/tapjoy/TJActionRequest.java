// Stand-in for Tapjoy's purchase or reward request; the adapter only passes it along.
package com.tapjoy;

public interface TJActionRequest {
}
