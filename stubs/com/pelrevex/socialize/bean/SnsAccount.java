// Stand-in for the social SDK's account type (only named by the user-centre interface).
package com.pelrevex.socialize.bean;

public class SnsAccount {
}
