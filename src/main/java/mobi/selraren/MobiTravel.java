/*
 * Runs a menu-driven MIDlet whose main list opens four sections: two search flows that go from a
 * query form to a result list to a detail form, a quiz game, and a single static information
 * screen. Every screen is built on first use and cached in a grid indexed by section and step. One
 * commandAction call moves between screens by switching on the current section and step indices.
 * Network work goes through one shared ServerCaller: the code sets its functionCall request code
 * and starts it on a new Thread, and the quiz checks answers against that object's resultAray.
 * Quiz score and question counters live here, and the four-photo variant is handed to the
 * SelectPhoto canvas.
 */
package mobi.selraren;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class MobiTravel extends MIDlet implements CommandListener{
    /**
     * Set in the constructor so that SelectPhoto can reach this MIDlet and feed its fire key into
     * commandAction.
     */
    public static MobiTravel instance;

    /**
     * Number of answer slots per quiz question, used for both the choice group and the photo
     * canvas, whose 2x2 grid and key wrapping assume four.
     */
    public static int NUM_ANSWER=4;
    
    Display display;
    /**
     * Indexed as [curAppIndex][curFormIndex]. Row 0 holds only the main list and rows 1 to 4 hold
     * the sections, which is why there are appNames.length+1 rows. Four columns cover the game's
     * steps 0 to 3. A null entry means the screen has not been built yet.
     */
    Displayable screens[][];//Luu tat ca cac screen lai de o dang cache khoi phai tao lai.

    //Commands
    Command cmdBack; 
    Command cmdExit;
    Command cmdSelect;
    Command cmdOk;
    Command cmdSearch;
    Command cmdNext;
    Command cmdPrev;
    Command cmdStart;
    Command cmdFinish;

    //Search_Place    
    TextField txfSearch_place;
    
    //Search Tour:
    TextField txfStartPlace_Tour;
    TextField txfSearch_Tour;
    ChoiceGroup chgPlaceType;
    ChoiceGroup chgNumDay;
    ChoiceGroup chgPrice;
    
    //Game:
    ChoiceGroup chgGame;
    ChoiceGroup chgNumQuestion;
    ChoiceGroup chgPlaceType_Game;
    
    //Game Execute
    ChoiceGroup chgAnswer;
    
    //Process engine:
    ServerCaller runable;

    ImageItem imageGame;
    StringItem finishMessage;
    
    /**
     * Options offered in the question-count popup. The popup's selected index is used directly as
     * an index here, so choosing the second entry gives 10 questions.
     */
    int numQuestions[] = {5,10,15};
    /**
     * Result page number: reset to 0 on a new search, raised by Next and lowered by Prev.
     */
    int curPage;
    /**
     * 0 is the main list and 1 to 4 are the sections, always one more than the main list's
     * selected index.
     */
    int curAppIndex;
    /**
     * Step within the current section, used as the column into screens.
     */
    int curFormIndex;
    
    /**
     * Questions in the current round, fixed when Start is pressed; the round ends once curQuestion
     * reaches numQuestion-1 and is answered.
     */
    int numQuestion;
    int score;

    public MobiTravel() {
        //Assign instance
        instance = this;
        //Get display
        display = Display.getDisplay(this);
        //Khoi tao commands:
        createCommands();
        //Khoi tao mang screen;
        screens = new Displayable[appNames.length+1][4];
        // A single Runnable is reused: each request sets functionCall on it and then wraps it in a
        // fresh Thread.
        runable=new ServerCaller();
    }

    protected void destroyApp(boolean unconditional) {
    }

    protected void pauseApp() {
    }

    /**
     * The main list is rebuilt on every start, replacing the cached one in screens[0][0], and the
     * indices are set back to it so that its commands reach the main-list handler.
     */
    protected void startApp() {
        curAppIndex = 0;
        curFormIndex = 0;
        screens[0][0] = createMain();
        display.setCurrent(screens[0][0]);
    }

    //////////////////////////////// MAIN methods Definitions /////////////////
    
    private String[] appNames = {"T\u00ecm \u0111\u1ecba \u0111i\u1ec3m", "T\u00ecm tour", "Th\u1eed t\u00e0i du l\u1ecbch", "Li\u00ean h\u1ec7"};
    private String[] placeTypeNames = {"Th\u1eafng C\u1ea3nh", "Kh\u00e1ch S\u1ea1n", "\u0102n U\u1ed1ng"};
    private String[] numDayNames = {"(T\u00f9y \u00fd)", "1 \u0111\u1ebfn 2 ng\u00e0y", "3 \u0111\u1ebfn 4 ng\u00e0y", "5 ng\u00e0y tr\u1edf l\u00ean"};
    private String[] gameNames = {"\u0110o\u00e1n h\u00ecnh", "\u0110o\u00e1n \u0111\u1ecba \u0111i\u1ec3m"};
    private String[] gameTypes = {"Phong c\u1ea3nh Vi\u1ec7t Nam", "Phong c\u1ea3nh Th\u1ebf gi\u1edbi", "Qu\u1ed1c k\u1ef3 c\u00e1c n\u01b0\u1edbc"};
    private String[] priceNames = {"(T\u00f9y \u00dd)", "D\u01b0\u1edbi 100usd", "100usd \u0111\u1ebfn 200usd", "200usd \u0111\u1ebfn 500usd", "500usd \u0111\u1ebfn 1000usd", "1000usd \u0111\u1ebfn 2000usd", "Tr\u00ean 2000usd"};

    private void createCommands() {

        // All four confirm-style commands share type OK and priority 1, so commandAction tells
        // them apart by object identity rather than by type.
        cmdSearch = new Command("T\u00ecm", Command.OK, 1);
        
        cmdSelect = new Command("Ch\u1ecdn", Command.OK, 1);
        
        cmdOk = new Command("\u0110\u1ed3ng \u00fd", Command.OK, 1);

        cmdStart = new Command("B\u1eaft \u0111\u1ea7u", Command.OK, 1);
        
        // Next and Prev are added to the result list by ServerCaller, Finish to the game forms.
        cmdNext = new Command("Ti\u1ebfp", Command.OK, 2);

        cmdPrev = new Command("Tr\u01b0\u1edbc", Command.OK, 3);
        
        // Finish has BACK type, so on the game screens it takes the place a Back command would
        // take.
        cmdFinish = new Command("K\u1ebft th\u00fac", Command.BACK, 5);

        cmdBack = new Command("Quay l\u1ea1i", Command.BACK, 5);

        cmdExit = new Command("Tho\u00e1t", Command.EXIT, 5);
    }

    private List createMain() {
        // An IMPLICIT list fires List.SELECT_COMMAND when an item is chosen, and that command has
        // type SCREEN, which commandAction accepts alongside cmdSelect.
        List listMain = new List("Tr\u1ee3 L\u00fd Du L\u1ecbch", List.IMPLICIT);

        for (int i = 0; i < appNames.length; i++) {
            // Entries are numbered from 1 to match the section index that commandAction derives
            // from the selected position.
            listMain.append((i + 1) + " - " + appNames[i], null);
        }
        listMain.addCommand(cmdSelect);
        listMain.addCommand(cmdExit);
        listMain.setCommandListener(this);

        return listMain;
    }

    /**
     * Dispatches first on the section and then on the step inside it. Each branch updates
     * curAppIndex and curFormIndex before showing screens[curAppIndex][curFormIndex], so the
     * indices must always match the screen on display or the next command goes to the wrong
     * branch.
     */
    public void commandAction(Command command, Displayable displayable) {
        switch (curAppIndex) {
            case 0: {
                if (command == cmdExit) {
                    //Destroy app
                    destroyApp(true);
                    notifyDestroyed();
                } else if ((command.getCommandType() == Command.SCREEN) || command == cmdSelect) {
                    // Both triggers land here, so they must agree on the selected index being read
                    // from the cached main list, not from the displayable argument.
                    curAppIndex = ((List) screens[0][0]).getSelectedIndex() + 1; //flag = 1,2,3,4

                    //Khoi tao giao dien cho tung khu vuc: 1, 2, 3, 4
                    curFormIndex = 0;
                    // Built once per section; coming back later shows the same form with the
                    // user's earlier input still in it.
                    if (screens[curAppIndex][curFormIndex] == null) {
                        switch (curAppIndex) {
                            case 1: {
                                //Tim dia diem
                                screens[curAppIndex][curFormIndex] = createSearchPlace_Form1();
                            }
                            break;
                            case 2: {
                                //Tim tour
                                screens[curAppIndex][curFormIndex] = createSearchTour_Form1();
                            }
                            break;
                            case 3: {
                                //Thu tai du lich
                                screens[curAppIndex][curFormIndex] = createGame_Form1();
                            }
                            break;
                            case 4: {
                                //Lien he
                                screens[curAppIndex][curFormIndex] = create_contact();
                            }
                            break;
                        }
                    }

                    display.setCurrent(screens[curAppIndex][curFormIndex]);
                }
            }
            break;

            case 1:
            // Both search sections share one flow. They differ only in the request codes they send
            // and in the detail form built at step 2.
            case 2: {
                /////////////////////
                //Chon form de xu ly
                switch (curFormIndex) {
                    case 0: {
                    	if (command == cmdBack) {
                            	//Quay ve main
                            	curAppIndex = 0;
                            	curFormIndex = 0;
                            	display.setCurrent(screens[curAppIndex][curFormIndex]);
                            } else if ((command == cmdSearch)//Form tim 
                                ) {
                            // Step 0 to step 1: the result list is shown at once and filled in by
                            // the background request.
                            curFormIndex++;
                            if (screens[curAppIndex][curFormIndex] == null) {
                                screens[curAppIndex][curFormIndex] = createForm_ListResult();
                            }
                            display.setCurrent(screens[curAppIndex][curFormIndex]);
                            // A new search always starts again from the first page, whatever page
                            // the previous search reached.
                            curPage = 0;
                            // Request codes: 0 and 1 are place search and place detail, 2 and 3
                            // tour search and tour detail, 4 to 6 game loading.
                            runable.functionCall = curAppIndex == 1 ? 0 : 2;
                            new Thread(runable).start();//--> Update result search
                        }
                    }
                    break;
                    case 1: {
                        if (command == cmdBack) {
                            //Quay ve man truoc
                            curFormIndex--;//Giam flag, quay tro lai trang truoc
                            display.setCurrent(screens[curAppIndex][curFormIndex]);
                        } else if (command == cmdNext) {
                            // Next and Prev only change the page and rerun the same search
                            // request; the list stays on screen.
                            curPage++;
                            runable.functionCall = curAppIndex == 1 ? 0 : 2;
                            new Thread(runable).start();//--> Update result search
                        } else if (command == cmdPrev) {
                            curPage--;
                            runable.functionCall = curAppIndex == 1 ? 0 : 2;
                            new Thread(runable).start();//--> Update result search
                        } else if ((command.getCommandType() == Command.SCREEN)) {//--> Tao trang detail
                            // A SCREEN-type command here is the implicit result list's selection,
                            // which opens the detail step for the chosen row.
                            curFormIndex++; //Tang flag, tu 1 -> 2
                            if (screens[curAppIndex][curFormIndex] == null) {
                                // Column 2 of each section only ever holds that section's own
                                // detail type, so the choice is needed only on first build.
                                screens[curAppIndex][curFormIndex] = curAppIndex==1?createPlace_Detail():createTour_Detail();
                            }
                            // Request 1 or 3 loads the detail, and the form is shown while it
                            // loads.
                            runable.functionCall = curAppIndex==1?1:3;
                            new Thread(runable).start();//--> Load detail
                            display.setCurrent(screens[curAppIndex][curFormIndex]);
                        }
                    }
                    break;
                    case 2: {
                        //case detail place/tour
                        curFormIndex--; //Giam flag, tu 2 -> 1
                        display.setCurrent(screens[curAppIndex][curFormIndex]);//Quay lai trang List
                    }
                    break;
					default: {
                        // Any other step value just shows the current screen again without
                        // changing state.
                        display.setCurrent(screens[curAppIndex][curFormIndex]);
                    }
                }
            }
            break;
            case 3:
                //////////////////////////////// Game////
                switch (curFormIndex) {
                    case 0: {
                        if (command == cmdBack) {
                            //Quay ve main
                            curAppIndex = 0;
                            curFormIndex = 0;
                            display.setCurrent(screens[curAppIndex][curFormIndex]);
                        } else if ((command == cmdStart)) {
                            //--> Bat dau thuc thi tro choi
                            if(chgGame.getSelectedIndex()==0) {
                                //Trac nghiem
                                curFormIndex = 1;
                                // Choice 0 of the game selector uses the form at column 1; any
                                // other choice uses the canvas at column 2. finishGame later moves
                                // to column 3 from either one.
                                if(screens[curAppIndex][curFormIndex]==null) {
                                    screens[curAppIndex][curFormIndex]=createGame_Form2();
                                }
                            } else {
                                //Chon hinh
                                 curFormIndex = 2;
                                if(screens[curAppIndex][curFormIndex]==null) {
                                    screens[curAppIndex][curFormIndex]=createGame_Form3();
                                }
                            }
                            display.setCurrent(screens[curAppIndex][curFormIndex]);
                            // The counters are reset before request 4 starts, so a replay begins
                            // at question 0 with a score of 0. For example, the third count option
                            // sets numQuestion to 15.
                            score=0;
                            curQuestion=0;
                            numQuestion = numQuestions[chgNumQuestion.getSelectedIndex()];
                            // Request 4 loads the round's first question.
                            runable.functionCall=4;
                            new Thread(runable).start();
                        }
                    }
                    break;
                    case 1: {
                        if(command==cmdFinish) {
                            finishGame();
                        } else if ((command == cmdOk)) {
                            //Kiem tra xem dung kh, dua ra dap an
                            if(chgAnswer.getSelectedIndex()==Integer.parseInt(runable.resultAray[curQuestion][0])) {
                                score++;
                                Alert alert = new Alert(null,"\u0110\u00fang", null, AlertType.INFO);
                                // setCurrent with an Alert shows it for one second and then
                                // returns to the screen that was current before it, which is the
                                // question screen.
                                alert.setTimeout(1000);
                                display.setCurrent(alert);
                            } else {
                                Alert alert = new Alert(null,"Sai", null, AlertType.INFO);
                                alert.setTimeout(1000);
                                display.setCurrent(alert);
                            }
                            //Tang cau hoi
                            if(curQuestion<numQuestion-1) {
                                // With numQuestion 5, answers to questions 0 to 3 advance to the
                                // next one, and the answer to question 4 ends the round.
                                curQuestion++;
                                // Answer texts are filled in right away from resultAray; request 5
                                // is then started for the rest of the question.
                                showQuestion();
                                runable.functionCall=5;
                                new Thread(runable).start();
                            } else {
                                finishGame();
                            }
                        }
                    }
                    break;
                    case 2:
                    {
                        // The canvas's fire key also lands here as cmdOk, through
                        // SelectPhoto.keyPressed.
                        if(command==cmdFinish) {
                            finishGame();
                        } else if ((command == cmdOk)||(command.getCommandType() == Command.SCREEN)) {
                            //Kiem tra xem dung kh, dua ra dap an
                            SelectPhoto selectPhoto = (SelectPhoto)screens[curAppIndex][curFormIndex];
                            // selectedIndex is the canvas grid position from 0 to 3, compared with
                            // the same column-0 value as in the form variant.
                            if(selectPhoto.selectedIndex==Integer.parseInt(runable.resultAray[curQuestion][0])) {
                                score++;
                                Alert alert = new Alert(null,"\u0110\u00fang", null, AlertType.INFO);
                                alert.setTimeout(1000);
                                display.setCurrent(alert);
                            } else {
                                Alert alert = new Alert(null,"Sai", null, AlertType.INFO);
                                alert.setTimeout(1000);
                                display.setCurrent(alert);
                            }
                            //Tang cau hoi
                            if(curQuestion<numQuestion-1) {
                                curQuestion++;
                                // Unlike the form variant, showQuestion is not called; request 6
                                // alone drives the next photo question.
                                runable.functionCall=6;
                                new Thread(runable).start();
                            } else {
                                finishGame();
                            }
                        }
                    }
                    break;
                    case 3:
                    {
                        //Quay ve form dau cua game
                        curFormIndex = 0;
                        display.setCurrent(screens[curAppIndex][curFormIndex]);
                    }
                    break;
                    default: {
                        display.setCurrent(screens[curAppIndex][curFormIndex]);
                    }
                }
                break;
            case 4:
                //Quay ve main
                curAppIndex = 0;
                curFormIndex = 0;
                display.setCurrent(screens[curAppIndex][curFormIndex]);
            break;
            default: {
                // Any other section value just shows the current screen again.
                display.setCurrent(screens[curAppIndex][curFormIndex]);
            }
        }
    }
    
    /**
     * Moves to step 3 and fills in the score text. createGame_Form4 must run before setText
     * because it is where finishMessage is created.
     */
    void finishGame() {
        curFormIndex = 3;
        if(screens[curAppIndex][curFormIndex]==null) {
            screens[curAppIndex][curFormIndex]=createGame_Form4();
        }
        // For example, 7 correct answers out of 10 puts 7 and 10 into the message.
        finishMessage.setText("B\u1ea1n tr\u1ea3 l\u1eddi \u0111\u00fang: "+score+" c\u00e2u tr\u00ean t\u1ed5ng s\u1ed1 "+numQuestion+" c\u00e2u h\u1ecfi.");
        display.setCurrent(screens[curAppIndex][curFormIndex]);
    }
    
    
    /**
     * Writes the current question's answer texts into the choice group and selects the first
     * option again. Option i reads column 2*i+2 of the row, so options 0 to 3 read columns 2, 4, 6
     * and 8, and the odd columns are not used here. chgAnswer exists by then because step 1's form
     * is built before the round's request starts.
     */
    void showQuestion() {
        chgAnswer.setSelectedIndex(0, true);
        for(int i=0; i<NUM_ANSWER; i++) {
           chgAnswer.set(i, runable.resultAray[curQuestion][2*i+2], null); 
        }
    }
    

    /////////////////Forms initializations
///////Game Play///
    int curQuestion=0;
    /**
     * Called only on the section's first visit, since the result is cached, so txfSearch_place and
     * chgPlaceType keep pointing at the widgets on screen.
     */
    private Form createSearchPlace_Form1() {
        Form form = new Form(appNames[0]);
        // The query is limited to 100 characters of any input type.
        txfSearch_place = new TextField(null, "", 100, TextField.ANY);
        chgPlaceType = new ChoiceGroup(null, ChoiceGroup.EXCLUSIVE);
        for (int i = 0; i < placeTypeNames.length; i++) {
            chgPlaceType.append(placeTypeNames[i], null);
        }
        form.append(txfSearch_place);
        form.append(chgPlaceType);
        form.addCommand(cmdSearch);
        form.addCommand(cmdBack);
        form.setCommandListener(this);
        return form;
    }

    /**
     * Both text fields and both popups stay as fields so their values remain readable after the
     * form is built.
     */
    private Form createSearchTour_Form1() {
        Form form = new Form(appNames[1]);
        txfSearch_Tour = new TextField("\u0110i\u1ec3m thu\u1ed9c h\u00e0nh tr\u00ecnh (c\u00e1ch nhau b\u1eb1ng d\u1ea5u ',')", "", 100, TextField.ANY);
        txfStartPlace_Tour = new TextField("Xu\u1ea5t ph\u00e1t t\u1ea1i", "", 100, TextField.ANY);
        chgNumDay = new ChoiceGroup("S\u1ed1 ng\u00e0y", ChoiceGroup.POPUP);
        for (int i = 0; i < numDayNames.length; i++) {
            chgNumDay.append(numDayNames[i], null);
        }
        chgPrice = new ChoiceGroup("Gi\u00e1", ChoiceGroup.POPUP);
        for (int i = 0; i < priceNames.length; i++) {
            chgPrice.append(priceNames[i], null);
        }
        form.append(txfSearch_Tour);
        form.append(txfStartPlace_Tour);
        form.append(chgNumDay);
        form.append(chgPrice);
        form.addCommand(cmdSearch);
        form.addCommand(cmdBack);
        form.setCommandListener(this);
        return form;
    }

    /**
     * Created without items and with only Back attached; rows are appended later onto this same
     * cached list.
     */
    private List createForm_ListResult() {
        List listResult = new List("Danh s\u00e1ch t\u00ecm \u0111\u01b0\u1ee3c", List.IMPLICIT);
        listResult.addCommand(cmdBack);
        listResult.setCommandListener(this);
        return listResult;
    }
/////DETAIL PLACE/TOUR//////
    ImageItem itemPlaceImage;
    StringItem itemPlaceInfo;
    StringItem itemTourInfo;
    /**
     * The title and image start empty because they are filled per place after the detail request.
     */
    private Form createPlace_Detail() {
        Form form = new Form("");
        // The image is put on its own line and centred, above the centred text item.
        itemPlaceImage = new ImageItem(null, null, ImageItem.LAYOUT_CENTER | ImageItem.LAYOUT_NEWLINE_BEFORE, null);
        itemPlaceInfo = new StringItem(null, "");
        itemPlaceInfo.setLayout(Item.LAYOUT_CENTER);
        form.append(itemPlaceImage);
        form.append(itemPlaceInfo);
        form.addCommand(cmdBack);
        form.setCommandListener(this);
        return form;
    }
    /**
     * Only a centred text item, kept in itemTourInfo so the tour detail can be written into it
     * later.
     */
    private Form createTour_Detail() {
        Form form = new Form("");
        itemTourInfo = new StringItem(null, "");
        itemTourInfo.setLayout(Item.LAYOUT_CENTER);
        form.append(itemTourInfo);
        form.addCommand(cmdBack);
        form.setCommandListener(this);
        return form;
    }
	//////////////////Game/////////////
    private Form createGame_Form1() {
        Form form = new Form(appNames[2]);
        // Index 0 of this exclusive group chooses the form-based quiz and any other index chooses
        // the photo canvas.
        chgGame = new ChoiceGroup("Th\u1eed t\u00e0i", ChoiceGroup.EXCLUSIVE);
        for (int i = 0; i < gameNames.length; i++) {
            chgGame.append(gameNames[i], null);
        }
        chgNumQuestion = new ChoiceGroup("S\u1ed1 c\u00e2u h\u1ecfi", ChoiceGroup.POPUP);
        for (int i = 0; i < numQuestions.length; i++) {
            // Labels are built from numQuestions, so the list positions line up with the array
            // indices read at Start.
            chgNumQuestion.append(numQuestions[i]+"", null);
        }
        chgPlaceType_Game = new ChoiceGroup("Th\u1ec3 lo\u1ea1i", ChoiceGroup.POPUP);
        for (int i = 0; i < gameTypes.length; i++) {
            chgPlaceType_Game.append(gameTypes[i], null);
        }
        form.append(chgGame);
        form.append(chgNumQuestion);
        form.append(chgPlaceType_Game);
        form.addCommand(cmdStart);
        form.addCommand(cmdBack);
        form.setCommandListener(this);
        return form;
    }

    private Form createGame_Form2() {
        Form form = new Form(gameNames[1]);
        imageGame = new ImageItem(null, null, ImageItem.LAYOUT_CENTER |ImageItem.LAYOUT_NEWLINE_BEFORE| ImageItem.LAYOUT_NEWLINE_AFTER, null);
        // The placeholder texts are overwritten by showQuestion. There must be exactly NUM_ANSWER
        // entries, because showQuestion calls set on indices 0 to NUM_ANSWER-1.
        chgAnswer = new ChoiceGroup(null, ChoiceGroup.EXCLUSIVE);
        for(int i=0; i<NUM_ANSWER; i++) {
            chgAnswer.append("Answer "+i, null);
        }        
        form.append(imageGame);
        form.append(chgAnswer);
        form.addCommand(cmdFinish);
        form.addCommand(cmdOk);
        form.setCommandListener(this);
        return form;
    }

    private SelectPhoto createGame_Form3() {
        // The canvas gets the same Finish and OK commands as the form variant, handled at step 2.
        SelectPhoto selector = new SelectPhoto();
        selector.addCommand(cmdFinish);
        selector.addCommand(cmdOk);
        selector.setCommandListener(this);
        return selector;
    }

    private Form createGame_Form4() {
        Form form = new Form("K\u1ebft qu\u1ea3");
        finishMessage = new StringItem(null, null);
        finishMessage.setLayout(Item.LAYOUT_CENTER);
        form.append(finishMessage);
        // cmdFinish is the only command, so any action leaves the result form and returns to the
        // setup step.
        form.addCommand(cmdFinish);
        form.setCommandListener(this);
        return form;
    }

    ///////////////////Contact//////////////////
    private Form create_contact() {
        Form form = new Form(appNames[3]);
        // A fixed text item with no fields to update, so this form is built once and never
        // changed.
        StringItem itemInfo = new StringItem(null, "M\u1ecdi th\u1eafc m\u1eafc xin vui l\u00f2ng li\u00ean h\u1ec7:\n\n Tr\u1ea7n V\u0103n An\n Email: lienhe@mobitravel.example");
        form.append(itemInfo);
        form.addCommand(cmdBack);
        form.setCommandListener(this);
        return form;
    }
}
