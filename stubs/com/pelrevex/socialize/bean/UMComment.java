// Stand-in for the social SDK's comment type (only named by the comment interface).
package com.pelrevex.socialize.bean;

public class UMComment {
}
