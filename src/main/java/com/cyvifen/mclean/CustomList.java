/*
 * An ArrayAdapter that shows each name with an icon chosen from its extension. Document types such
 * as Word, Excel, PowerPoint, PDF and ".crypt" are tested first, then the video and audio lists,
 * then a generic fallback. In every branch the full path ParentFolder + "/" + name is handed to
 * Picasso, which loads it into a 40x40 image view with the chosen placeholder. getView builds a
 * new row on every call and reads the names array directly by position.
 */
package com.cyvifen.mclean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Custom Adapter for binding names to ListView with Images and Text.
 */
public class CustomList extends ArrayAdapter<String> {

    private final LayoutInflater layoutInflater;
    /**
     * The displayed names; each is also joined to ParentFolder to form the path of the image that
     * Picasso loads.
     */
    private final String[] web;
    /**
     * The leading dots let these lists be matched against the substring from the last dot onward.
     * Because ".ogg" and ".m4p" are in both lists and video is tested first, such names never get
     * the audio icon.
     */
    private List<String> videoFileExtns;
    private List<String> audioFileExtns;
 /**
  * Directory prefix joined with "/" to each name; a trailing slash here would produce a double
  * slash in the path.
  */
 private String ParentFolder;

    public CustomList(LayoutInflater inflator, String[] web, String parentFolder) {
        super(inflator.getContext(), R.layout.list_single,web);
        videoFileExtns = Arrays.asList(".webm", ".mkv", ".flv", ".vob", ".ogv", ".ogg", ".gif", ".gifv",
                ".avi", ".wmv", ".asf", ".mp4", ".m4p", ".m4v", ".mpg", ".mp2", ".mpeg", ".mpe", ".mpv",
                ".m2v", ".3gp", ".3g2", ".flv", ".f4v", ".f4p", ".f4a", ".f4b");
        audioFileExtns = Arrays.asList(".aac", ".act", ".aiff", ".amr", ".ape", ".au", ".awb", ".dct",
                ".dss", ".dvf", ".flac", ".gsm", ".iklax", ".ivs", ".m4a", ".m4p", ".mmf", ".mp3", ".mpc",
                ".msv", ".ogg", ".opus", ".ra", ".rm", ".raw", ".sln", ".tta", ".vox", ".wav", ".wma", ".wv");
        this.layoutInflater = inflator;
        this.web = web;
        this.ParentFolder = parentFolder;
    }

    @Override
    public View getView(int position,View view,ViewGroup parent) {
        LayoutInflater inflater = layoutInflater;

        // Uses the same layout id that was given to the superclass. A new view is inflated on
        // every call, and the recycled view argument is ignored.
        View rowView= inflater.inflate(R.layout.list_single, null,true);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.txt);

        ImageView imageView = (ImageView) rowView.findViewById(R.id.img);

        String fileName = web[position];
        txtTitle.setText(fileName);
        // A dot at index 0, or no dot at all, counts as having no extension. For example,
        // ".hidden" goes to the generic branch, while "clip.MP4" goes to the generic icon because
        // the lists are lowercase and matching is exact.
        if (fileName.lastIndexOf(".")>0){
            if (fileName.substring(fileName.lastIndexOf(".")).equals(".docx") || fileName.substring(fileName.lastIndexOf(".")).equals(".doc")){
                // The placeholder marks the file type while Picasso attempts to decode the path as
                // an image.
                Picasso.with(inflater.getContext()).load(new File(ParentFolder+"/"+web[position])).placeholder(R.drawable.word).resize(40,40).into(imageView);
            }
            else if (fileName.substring(fileName.lastIndexOf(".")).equals(".xls") || fileName.substring(fileName.lastIndexOf(".")).equals(".xlsx")){
                Picasso.with(inflater.getContext()).load(new File(ParentFolder+"/"+web[position])).placeholder(R.drawable.excel).resize(40,40).into(imageView);
            }
            else if (fileName.substring(fileName.lastIndexOf(".")).equals(".ppt") || fileName.substring(fileName.lastIndexOf(".")).equals(".pptx")){
                Picasso.with(inflater.getContext()).load(new File(ParentFolder+"/"+web[position])).placeholder(R.drawable.ppt).resize(40,40).into(imageView);
            }
            else if (fileName.substring(fileName.lastIndexOf(".")).equals(".pdf")){
                Picasso.with(inflater.getContext()).load(new File(ParentFolder+"/"+web[position])).placeholder(R.drawable.pdf).resize(40,40).into(imageView);
            }
            else if (fileName.substring(fileName.lastIndexOf(".")).equals(".crypt")){
                Picasso.with(inflater.getContext()).load(new File(ParentFolder+"/"+web[position])).placeholder(R.drawable.encrypted).resize(40,40).into(imageView);
            }
            else if (videoFileExtns.contains(fileName.substring(fileName.lastIndexOf(".")))) {
                Picasso.with(inflater.getContext()).load(new File(ParentFolder+"/"+web[position])).placeholder(R.drawable.video).resize(40,40).into(imageView);
            }
            else if (audioFileExtns.contains(fileName.substring(fileName.lastIndexOf(".")))) {
                Picasso.with(inflater.getContext()).load(new File(ParentFolder+"/"+web[position])).placeholder(R.drawable.audio).resize(40,40).into(imageView);
            }
            else {
                // Unlike the 50x50 fallback in CustomFileList, unknown types here keep the same
                // 40x40 size as known ones.
                Picasso.with(inflater.getContext()).load(new File(ParentFolder+"/"+web[position])).placeholder(R.drawable.file).resize(40,40).into(imageView);
            }
        }
        else {
                Picasso.with(inflater.getContext()).load(new File(ParentFolder+"/"+web[position])).placeholder(R.drawable.file).resize(40,40).into(imageView);
        }
        return rowView;
    }
}
