/*
 * Response holder whose Channel items sit in posts, with count_total starting at zero rather than
 * -1.
 */
package id.elritro.plus.callbacks;

import id.elritro.plus.models.Channel;

import java.util.ArrayList;
import java.util.List;

public class ChannelCallback {
    public String status = "0";
    public int count_total = 0;
    public List<Channel> posts = new ArrayList<>();
}
