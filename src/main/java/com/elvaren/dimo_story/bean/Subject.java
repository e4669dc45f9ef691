/*
 * Holds one quiz question with its list of answers, the user's score and the id of its
 * explanation, and builds a fixed five-question sample set. The @Id annotation from the kjframe
 * database package marks id as the key field. The class is Serializable, so a Subject can be
 * passed or stored as a single serialized object.
 */
package com.elvaren.dimo_story.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.database.annotate.Id;

public class Subject implements Serializable {

    @Id
    private String id;
    private String question;
    private List<Answer> answers; // 答案
    /**
     * Starts at 0, which equals SCORE_0, until setScore is called.
     */
    private int score = 0;     // 用户给出的评分
    private String resultId; // 题目的解析id

    /**
     * These constants are step indexes from 0 to 5, not percentages: SCORE_60 is 3, not 60.
     * setScore does not check its argument against them, so callers have to agree on which form
     * they store.
     */
    public static final int SCORE_0 = 0;
    public static final int SCORE_20 = 1;
    public static final int SCORE_40 = 2;
    public static final int SCORE_60 = 3;
    public static final int SCORE_80 = 4;
    public static final int SCORE_100 = 5;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<Answer> answers) {
        this.answers = answers;
    }

    public String getResultId() {
        return resultId;
    }

    public void setResultId(String resultId) {
        this.resultId = resultId;
    }

    /**
     * 测试数据
     *
     * @return list
     */
    public static List<Subject> getTestData() {
        // Each call builds new Subject objects and a new list, so a caller that sets scores on the
        // result does not change what later calls return. The list order is 1001 to 1005, and each
        // subject takes the matching Answer.getTestDataN list.
        List<Subject> sjList = new ArrayList<Subject>();
        Subject sj1 = new Subject();
        sj1.setQuestion("1：樵夫一共有几个女儿呢?");
        sj1.setId("1001");
        sj1.setResultId("102");
        sj1.setAnswers(Answer.getTestData1());

        Subject sj2 = new Subject();
        sj2.setQuestion("2：樵夫第二次到森林里砍柴,为了不让二女儿迷路,他在地上撒了什么东西呢?");
        sj2.setId("1002");
        sj2.setResultId("203");
        sj2.setAnswers(Answer.getTestData2());

        Subject sj3 = new Subject();
        sj3.setQuestion("3：小动物们同意让樵夫的女人留下过夜，它们是怎么回答老人的？");
        sj3.setId("1003");
        sj3.setResultId("304");
        sj3.setAnswers(Answer.getTestData3());

        Subject sj4 = new Subject();
        sj4.setQuestion("4：小女儿醒过来后，房间变成了华丽的宫殿，这时她身边出现了几个仆人呢？");
        sj4.setId("1004");
        sj4.setResultId("403");
        sj4.setAnswers(Answer.getTestData4());

        Subject sj5 = new Subject();
        sj5.setQuestion("5：看完《林中小屋》后你觉得哪一种品德更值得我们学习呢？");
        sj5.setId("1005");
        sj5.setResultId("504");
        sj5.setAnswers(Answer.getTestData5());

        sjList.add(sj1);
        sjList.add(sj2);
        sjList.add(sj3);
        sjList.add(sj4);
        sjList.add(sj5);
        return sjList;
    }

}
