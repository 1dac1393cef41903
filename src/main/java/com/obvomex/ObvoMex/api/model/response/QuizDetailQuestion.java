/*
 * One quiz question with its title, image, answer options and point value, plus a sequence number
 * and a total count. Unlike the other fields, these two can also be changed after parsing.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class QuizDetailQuestion extends Response
{
    @Expose
    private String _id;

    @Expose
    private String title;

    @Expose
    private String image;

    @Expose
    private List<QuizDetailOption> options;

    /**
     * The point value is kept as text and is not converted to a number here.
     */
    @Expose
    private String points;

    /**
     * Both counters default to 0 when the JSON omits them, because they are primitive ints.
     */
    @Expose
    private int seq_no;
    
    @Expose
    private int total_no;

    public String getPoints()
    {
        return points;
    }

    public int getSeq_no()
    {
        return seq_no;
    }

    public void setSeq_no(int seq_no)
    {
        this.seq_no = seq_no;
    }

    public int getTotal_no()
    {
        return total_no;
    }

    public void setTotal_no(int total_no)
    {
        this.total_no = total_no;
    }

    public String get_id()
    {
        return _id;
    }

    public String getTitle()
    {
        return title;
    }

    public String getImage()
    {
        return image;
    }

    public List<QuizDetailOption> getOptions()
    {
        return options;
    }
}
