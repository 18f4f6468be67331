/*
 * Plain holder pairing a player's display name with its URL.
 */
package com.valratro.library.category;

public class PlayerModel {
    public String player_name;
    public String player_url;
}
