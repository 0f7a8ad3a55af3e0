/*
 * Collects an email address, a name and a feedback message through a chain of dialogs, then
 * submits them. Each dialog's callback runs a handle method that either moves forward, steps back
 * through the Back button, or reopens the same prompt after an alert. The email, name and message
 * fields hold the latest input between steps, so moving back or retrying re-shows what was typed.
 * Email and name are saved to preferences once they pass validation, and the feedback is sent in
 * one call from handleMessage.
 */
package com.welronix.anthill_mcg.utility;

import com.welronix.anthill_mcg.AnthillApp;
import com.welronix.net.Feedback;
import com.welronix.net.Validation;
import com.welronix.system.FlurryInterface;
import com.welronix.system.Preferences;
import com.welronix.ui.control.DialogView;

public class AnthillSubmitFeedbackHandler
{
    /**
     * Fixed title passed with every submission.
     */
    private String appTitle;
    
    private String email;
    private String name;
    private String message;
    
    public AnthillSubmitFeedbackHandler()
    {
        appTitle = "Pocket Ants";
        
        // Shares the "savedEmail" key with the newsletter handler and adds "savedName". Missing
        // values become empty strings so the prompts start blank instead of receiving null.
        email = Preferences.getSharedPreferences().getString("savedEmail");
        name = Preferences.getSharedPreferences().getString("savedName");
        
        if(email == null)
            email = "";
        if(name == null)
            name = "";
        
        // Not loaded from preferences, so every new handler starts with an empty message.
        message = "";
    }
    
    public void beginSubmitFeedback()
    {
        // First we alert them
        assureThemAboutEmail();
    }
    
    private void assureThemAboutEmail()
    {
        DialogView.alert(new DialogView.DialogListener()
        {
            public void dialogComplete(DialogView dialog)
            {
                int index = dialog.getResponseIndex();
                
                // Only the first button leads to the email prompt; any other index ends the flow.
                if(index == 0) // OK
                    askForEmail();
            }
        }, "Your email will not be used for any purpose other than to respond to your feedback.", "OK"); 
    }
    
    private void askForEmail()
    {
        DialogView.inputTextFullWidth(new DialogView.DialogListener()
        {
            public void dialogComplete(final DialogView dialog)
            {
                handleEmail(dialog);
            }
        }, "Please enter your email address", new String[] {"OK", "Cancel"}, email, 35, 1, 0.85f);
    } 
    
    private void askForName()
    {
        DialogView.inputTextFullWidth(new DialogView.DialogListener()
        {
            public void dialogComplete(DialogView dialog)
            {
                handleName(dialog);
            }
        }, "Please enter your name", new String[] {"OK", "Back"}, name, 35, 1, 0.85f);
    }
    
    private void askForMessage()
    {
        DialogView.multilineInputTextFullWidth(new DialogView.DialogListener()
        {
            public void dialogComplete(DialogView dialog)
            {
                handleMessage(dialog);
            }
        }, "Please enter your feedback", new String[] {"OK", "Back"}, message, 500, 1, 0.85f);
    }
    
    private void handleEmail(DialogView dialog)
    {
        int index = dialog.getResponseIndex();
        // The second button is Cancel here; it ends the flow without storing the typed text.
        if(index == 0) // OK, check email
        {
            email = dialog.getResponseString();
            
            boolean canAdvance = false;
            String alertMessage = null;
            
            // An empty or failing string gets the "required" message, and only input that passes
            // is checked as an email, so each failure shows one specific alert.
            if(Validation.checkString(email))
            {
                if(Validation.checkEmail(email))
                {
                    // Saved before moving on, so the address is kept even if the user later backs
                    // out or the submission fails.
                    Preferences.getSharedPreferences().set("savedEmail", email);
                    canAdvance = true;
                }
                else
                {
                    alertMessage = "Please make sure your email is valid.";
                }
            }
            else
            {
                alertMessage = "Your email address is required.";
            }
            
            if(canAdvance)
                askForName();
            else
            {
                DialogView.alert(new DialogView.DialogListener()
                {
                    public void dialogComplete(DialogView dialog)
                    {
                        askForEmail();
                    }
                }, alertMessage, "OK");
            }
        }
        
        // Back is not an option because this is our first form
    }
    
    private void handleName(DialogView dialog)
    {
        // Stored before the button is checked, so after Back the name prompt will re-show this
        // text when the user returns to it.
        name = dialog.getResponseString();
        
        if(dialog.getResponseIndex() == 0) // OK. But, are we required?
        {   
            if(Validation.checkString(name))
            {
                // The name is saved only when it passes the check, and that check is the only
                // condition for moving on to the message.
                Preferences.getSharedPreferences().set("savedName", name);
                askForMessage();
            }
            else
            {
                DialogView.alert(new DialogView.DialogListener()
                {
                    public void dialogComplete(DialogView dialog)
                    {
                        askForName();
                    }
                }, "Your name is required", "OK");
            }
        }
        else // Back
        {
            askForEmail();
        }
    }
    
    private void handleMessage(DialogView dialog)
    {
        // As with the name, the text is kept even on Back, so the message is not lost while
        // stepping through earlier prompts.
        message = dialog.getResponseString();
        
        if(dialog.getResponseIndex() == 0) // OK. But, are we required?
        {   
            if(Validation.checkString(message))
            {
                // The result is used as an HTTP-style status; the call returns it directly, so the
                // submission completes before any result dialog is shown.
                int response = Feedback.submitFeedback(email, name, message, appTitle, AnthillApp.getAnthillApp().getVersionName());
                
                // Integer division accepts the full 200–299 range; for example 201 / 100 = 2.
                if(response / 100 == 2)
                {
                    FlurryInterface.logFlurryEvent("F&M: User has given us feedback", null);
                    // successful
                    DialogView.alert(new DialogView.DialogListener()
                    {
                        public void dialogComplete(DialogView dialog)
                        {
                            // do nothing
                        }
                    }, "Thank you for submitting your feedback.", "OK");
                }
                else
                {
                    DialogView.alert(new DialogView.DialogListener()
                    {
                        public void dialogComplete(DialogView dialog)
                        {
                            // A failed submission restarts at the email prompt, and all three
                            // fields still hold their last values for another attempt.
                            askForEmail();
                        }
                    }, "An error occurred while processing your feedback. Please ensure you have service and try again.", "OK");
                }
            }
            else
            {
                DialogView.alert(new DialogView.DialogListener()
                {
                    public void dialogComplete(DialogView dialog)
                    {
                        askForMessage();
                    }
                }, "Your feedback is required", "OK");
            }
        }
        else // Back
        {
            // Back returns to the name prompt, which is pre-filled from the name field.
            askForName();
        }
    }

    
}
