/*
 * Builds and tracks the pages of a message compose or edit screen, choosing the page layout from a
 * message type read once at construction. The pager asks getItem for new pages, instantiateItem
 * for each page it shows (new or reattached), and destroyItem when a page leaves. The adapter
 * keeps a reference to each page that is currently instantiated and clears it on destroy. Callers
 * read and write message fields through forwarding getters and setters, which only reach a page
 * while its reference is set. Change listeners are pushed onto live pages at once, while creation
 * listeners are only applied to pages built later by getItem.
 */
package com.telnoria.squeaks.ui.fragment.message;

import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.telnoria.squeaks.data.model.EscalationRule;
import com.telnoria.squeaks.data.model.MessageWorkflow;
import com.telnoria.squeaks.data.model.Reference;
import com.telnoria.squeaks.data.model.UserInfo;
import com.telnoria.squeaks.data.model.message.MessageBase;
import com.telnoria.squeaks.data.model.source.Source;
import com.telnoria.squeaks.data.model.source.concrete.Team;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * getItem, instantiateItem, destroyItem and getCount each switch on the same message type and
 * positions, so a layout change must be made in all four or the casts in instantiateItem will
 * fail.
 */
public class MessageNewEditPagerAdapter
        extends FragmentPagerAdapter
{
    /**
     * Stores the three change listeners and also hands them to any page already instantiated, so
     * this may be called before or after the pages exist and still reach them.
     */
    public void setListeners( FragmentChangeListener bodyChangeListener,
                              FragmentChangeListener attachmentsChangeListener,
                              FragmentChangeListener labelsChangeListener )
    {
        _bodyChangeListener = bodyChangeListener;
        _attachmentsChangeListener = attachmentsChangeListener;
        _labelsChangeListener = labelsChangeListener;

        // Pages built after this call get the stored listener in getItem; pages already live would
        // otherwise never receive it.
        if ( _currentBodyFragment != null )
        {
            _currentBodyFragment.setFragmentChangeListener( bodyChangeListener );
        }

        if ( _currentAttachmentsFragment != null )
        {
            _currentAttachmentsFragment.setFragmentChangeListener( _attachmentsChangeListener );
        }

        if ( _currentLabelsFragment != null )
        {
            _currentLabelsFragment.setFragmentChangeListener( _labelsChangeListener );
        }
    }

    /**
     * Only stores the listeners; nothing live is updated, so a listener takes effect only for
     * pages that getItem creates after this call. Pages reattached by instantiateItem are not
     * given creation listeners.
     */
    public void assignCreationListeners( OnFragmentCreatedListener bodyCreatedListener,
                                         OnFragmentCreatedListener attachmentsCreatedListener,
                                         OnFragmentCreatedListener labelsCreatedListener,
                                         OnFragmentCreatedListener optionsCreatedListener,
                                         OnFragmentCreatedListener workflowCreatedListener,
                                         OnFragmentCreatedListener escalationsCreatedListener,
                                         OnFragmentCreatedListener membersCreatedListener,
                                         OnFragmentCreatedListener targetsCreatedListener )
    {
        _bodyCreatedListener = bodyCreatedListener;
        _attachmentsCreatedListener = attachmentsCreatedListener;
        _labelsCreatedListener = labelsCreatedListener;
        _optionsCreatedListener = optionsCreatedListener;
        _workflowCreatedListener = workflowCreatedListener;
        _escalationRuleCreatedListener = escalationsCreatedListener;
        _membersCreatedListener = membersCreatedListener;
        _targetsCreatedListener = targetsCreatedListener;
    }

    /**
     * The message type is read once here and never changes, so the page count and layout are fixed
     * for the adapter's life.
     */
    public MessageNewEditPagerAdapter( FragmentManager fm,
                                       Bundle args )
    {
        // With this behaviour only the page on screen is moved to the resumed state; the others
        // are held at started.
        super( fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT );

        // Bundle.getInt returns 0 when the key is absent, which selects the five-page layout of
        // type 0.
        _messageType = args.getInt( "type" );
    }

    /**
     * Callers must only use this while the attachments page is instantiated, since the reference
     * is dereferenced directly here.
     */
    public void clearAttachmentEntries()
    {
        _currentAttachmentsFragment.clearAttachmentEntries();
    }

    /**
     * Returns null rather than an empty list when the attachments page is not instantiated, for
     * example after the pager has destroyed it.
     */
    public List<Uri> getFilePaths()
    {
        return _currentAttachmentsFragment != null ? _currentAttachmentsFragment.getAttachmentFilePaths() : null;
    }

    /**
     * Null here means the attachments page is not instantiated, not that no references exist.
     */
    public JSONArray getPreexistingReferences()
    {
        return _currentAttachmentsFragment != null ? _currentAttachmentsFragment.getPreexistingReferences() : null;
    }

    /**
     * Each body getter returns null while the body page is not instantiated, so a null result
     * cannot be told apart from a page that returned null itself.
     */
    public String getCallForName()
    {
        return _currentBodyFragment != null ? _currentBodyFragment.getName() : null;
    }

    public String getCallForDescription()
    {
        return _currentBodyFragment != null ? _currentBodyFragment.getDescription() : null;
    }

    public String getMessageBody()
    {
        return _currentBodyFragment != null ? _currentBodyFragment.getBody() : null;
    }

    public String getPushMessage()
    {
        return _currentBodyFragment != null ? _currentBodyFragment.getPushMessage() : null;
    }

    public String getTitle()
    {
        return _currentBodyFragment != null ? _currentBodyFragment.getTitle() : null;
    }

    /**
     * Each body setter silently drops the value when the body page is not instantiated; the value
     * is not kept for a page created later.
     */
    public void setCallForDescription( String ndescription )
    {
        if ( _currentBodyFragment != null )
        {
            _currentBodyFragment.setDescription( ndescription );
        }
    }

    public void setCallForName( String ncallForName )
    {
        if ( _currentBodyFragment != null )
        {
            _currentBodyFragment.setName( ncallForName );
        }
    }

    public void setMessageBody( String nbody )
    {
        if ( _currentBodyFragment != null )
        {
            _currentBodyFragment.setBody( nbody );
        }
    }

    public void setPushMessage( String npushMessage )
    {
        if ( _currentBodyFragment != null )
        {
            _currentBodyFragment.setPushMessage( npushMessage );
        }
    }

    public void setTitle( String ntitle )
    {
        if ( _currentBodyFragment != null )
        {
            _currentBodyFragment.setTitle( ntitle );
        }
    }

    /**
     * Like the body setters, the references are dropped if the attachments page is not
     * instantiated at the time of the call.
     */
    public void setAttachments( List<Reference> nrefs )
    {
        if ( _currentAttachmentsFragment != null )
        {
            _currentAttachmentsFragment.setAttachments( nrefs );
        }
    }

    /**
     * Null means the options page is not instantiated; the JSON itself is built by the options
     * page.
     */
    public JSONObject getOptionsJSON()
    {
        JSONObject retval = null;

        if ( _currentOptionsFragment != null )
        {
            retval = _currentOptionsFragment.getOptionsJSON();
        }

        return retval;
    }

    public void setOptions( MessageBase.Options noptions )
    {
        if ( _currentOptionsFragment != null )
        {
            _currentOptionsFragment.setOptions( noptions );
        }
    }

    /**
     * The workflow and escalation rule go to the options page, which is also the page that reports
     * them back through getMessageWorkflow and getEscalationRule.
     */
    public void setValues( MessageWorkflow nworkflow,
                           EscalationRule nrule )
    {
        if ( _currentOptionsFragment != null )
        {
            _currentOptionsFragment.setValues( nworkflow,
                                               nrule );
        }
    }

    /**
     * The targets page is only created in the type 0, 3 and 4 layouts, so for other types the call
     * always does nothing.
     */
    public void setTarget( String ntargetID )
    {
        if ( _currentTargetsFragment != null )
        {
            _currentTargetsFragment.setTarget( ntargetID );
        }
    }

    public void setTargets( List<String> ntargets )
    {
        if ( _currentTargetsFragment != null )
        {
            _currentTargetsFragment.setTargets( ntargets );
        }
    }

    /**
     * The members page only exists in the type 3 and 4 layouts; for other types the reference
     * stays null and the call does nothing.
     */
    public void setMember( String nmemberID )
    {
        if ( _currentMembersFragment != null )
        {
            _currentMembersFragment.setMember( nmemberID );
        }
    }

    public void setMembers( List<UserInfo> nmembers )
    {
        if ( _currentMembersFragment != null )
        {
            _currentMembersFragment.setMembers( nmembers );
        }
    }

    /**
     * Null means the options page is not instantiated.
     */
    public EscalationRule getEscalationRule()
    {
        return _currentOptionsFragment != null ? _currentOptionsFragment.getEscalationRule() : null;
    }

    public MessageWorkflow getMessageWorkflow()
    {
        return _currentOptionsFragment != null ? _currentOptionsFragment.getMessageWorkflow() : null;
    }

    /**
     * Converts the chosen teams to their IDs in the same order; for example two teams with IDs "a"
     * and "b" give ["a", "b"]. Null means the targets page is not instantiated, while an empty
     * list means it is live with no teams chosen.
     */
    public ArrayList<String> getTargets()
    {
        ArrayList<String> retval = null;

        if ( _currentTargetsFragment != null )
        {
            List<Team> targets = _currentTargetsFragment.getTargets();

            retval = new ArrayList<>();

            for ( Team team : targets )
            {
                retval.add( team.getID() );
            }
        }

        return retval;
    }

    /**
     * The members page is a TargetsFragment too, but its getMembers returns sources, whose IDs are
     * collected in order; null again means the page is not instantiated.
     */
    public ArrayList<String> getMembers()
    {
        ArrayList<String> retval = null;

        if ( _currentMembersFragment != null )
        {
            List<Source> members = _currentMembersFragment.getMembers();

            retval = new ArrayList<>();

            for ( Source member : members )
            {
                retval.add( member.getID() );
            }
        }

        return retval;
    }

    /**
     * Labels are read back as a JSONArray but set from a JSON string through setLabels.
     */
    public JSONArray getLabelsJSON()
    {
        return _currentLabelsFragment != null ? _currentLabelsFragment.getLabels() : null;
    }

    public void setLabels( String nlabelsJSON )
    {
        if ( _currentLabelsFragment != null )
        {
            _currentLabelsFragment.setLabels( nlabelsJSON );
        }
    }

    // The set of tabs depends on the message type: types 3 and 4 have six tabs,
    // type 0 has five and the remaining types have four.
    @Override
    public Fragment getItem( int position )
    {
        // Every inner switch ends in a default branch, so item is set for any position; a position
        // past the explicit cases yields the options page.
        Fragment item = null;

        switch ( _messageType )
        {
            // Types 3 and 4 share one layout: body, attachments, labels, targets, members and
            // options at positions 0 to 5.
            case 3:
            case 4:
            {
                switch ( position )
                {
                    case 0:
                    {
                        _currentBodyFragment = new BodyFragment();
                        _currentBodyFragment.isComment( false );
                        // Inside this branch the type is always 3 or 4, so the body page is always
                        // marked as call-for here.
                        _currentBodyFragment.isCallFor( _messageType == 3 || _messageType == 4 );

                        if ( _bodyChangeListener != null )
                        {
                            _currentBodyFragment.setFragmentChangeListener( _bodyChangeListener );
                        }

                        if ( _bodyCreatedListener != null )
                        {
                            _currentBodyFragment.setFragmentCreatedListener( _bodyCreatedListener );
                        }

                        item = _currentBodyFragment;

                        break;
                    }

                    case 1:
                    {
                        _currentAttachmentsFragment = new AttachmentsFragment();

                        if ( _attachmentsChangeListener != null )
                        {
                            _currentAttachmentsFragment.setFragmentChangeListener( _attachmentsChangeListener );
                        }

                        if ( _attachmentsCreatedListener != null )
                        {
                            _currentAttachmentsFragment.setFragmentCreatedListener( _attachmentsCreatedListener );
                        }

                        item = _currentAttachmentsFragment;

                        break;
                    }

                    case 2:
                    {
                        _currentLabelsFragment = new LabelsFragment();

                        if ( _labelsChangeListener != null )
                        {
                            _currentLabelsFragment.setFragmentChangeListener( _labelsChangeListener );
                        }

                        if ( _labelsCreatedListener != null )
                        {
                            _currentLabelsFragment.setFragmentCreatedListener( _labelsCreatedListener );
                        }
                        item = _currentLabelsFragment;

                        break;
                    }

                    case 3:
                    {
                        _currentTargetsFragment = new TargetsFragment();
                        // The same fragment class serves targets and members; this flag selects
                        // the targets mode.
                        _currentTargetsFragment.setIsMembers( false );

                        if ( _targetsCreatedListener != null )
                        {
                            _currentTargetsFragment.setFragmentCreatedListener( _targetsCreatedListener );
                        }

                        item = _currentTargetsFragment;

                        break;
                    }

                    case 4:
                    {
                        // The members flag is not set here; instantiateItem sets it right after
                        // getItem returns, since the pager calls getItem from within
                        // instantiateItem.
                        _currentMembersFragment = new TargetsFragment();

                        if ( _membersCreatedListener != null )
                        {
                            _currentMembersFragment.setFragmentCreatedListener( _membersCreatedListener );
                        }

                        item = _currentMembersFragment;

                        break;
                    }

                    default:
                    {
                        // Position 5 is the only one reaching this default within the six-page
                        // layout.
                        _currentOptionsFragment = new OptionsFragment();

                        // Up to three creation listeners may be handed to the options page here,
                        // combined into one so that each of them fires.
                        OnFragmentCreatedListener createdListener = combineCreatedListeners( combineCreatedListeners( _optionsCreatedListener, _workflowCreatedListener ), _escalationRuleCreatedListener );

                        if ( createdListener != null )
                        {
                            _currentOptionsFragment.setFragmentCreatedListener( createdListener );
                        }
                        item = _currentOptionsFragment;

                        break;
                    }
                }

                break;
            }

            // Type 0 has body, attachments, labels, targets and options at positions 0 to 4, with
            // no members page.
            case 0:
            {
                switch ( position )
                {
                    case 0:
                    {
                        _currentBodyFragment = new BodyFragment();
                        _currentBodyFragment.isComment( false );
                        // The type is 0 in this branch, so the call-for flag always ends up false.
                        _currentBodyFragment.isCallFor( _messageType == 3 || _messageType == 4 );

                        if ( _bodyChangeListener != null )
                        {
                            _currentBodyFragment.setFragmentChangeListener( _bodyChangeListener );
                        }

                        if ( _bodyCreatedListener != null )
                        {
                            _currentBodyFragment.setFragmentCreatedListener( _bodyCreatedListener );
                        }

                        item = _currentBodyFragment;

                        break;
                    }

                    case 1:
                    {
                        _currentAttachmentsFragment = new AttachmentsFragment();

                        if ( _attachmentsChangeListener != null )
                        {
                            _currentAttachmentsFragment.setFragmentChangeListener( _attachmentsChangeListener );
                        }

                        if ( _attachmentsCreatedListener != null )
                        {
                            _currentAttachmentsFragment.setFragmentCreatedListener( _attachmentsCreatedListener );
                        }

                        item = _currentAttachmentsFragment;

                        break;
                    }

                    case 2:
                    {
                        _currentLabelsFragment = new LabelsFragment();

                        if ( _labelsChangeListener != null )
                        {
                            _currentLabelsFragment.setFragmentChangeListener( _labelsChangeListener );
                        }

                        if ( _labelsCreatedListener != null )
                        {
                            _currentLabelsFragment.setFragmentCreatedListener( _labelsCreatedListener );
                        }

                        item = _currentLabelsFragment;

                        break;
                    }

                    case 3:
                    {
                        _currentTargetsFragment = new TargetsFragment();
                        _currentTargetsFragment.setIsMembers( false );

                        if ( _targetsCreatedListener != null )
                        {
                            _currentTargetsFragment.setFragmentCreatedListener( _targetsCreatedListener );
                        }

                        item = _currentTargetsFragment;

                        break;
                    }

                    // Position 4 reaches this default in the five-page layout; only the options
                    // listener is used, not the workflow or escalation ones.
                    default:
                    {
                        _currentOptionsFragment = new OptionsFragment();

                        if ( _optionsCreatedListener != null )
                        {
                            _currentOptionsFragment.setFragmentCreatedListener( _optionsCreatedListener );
                        }

                        item = _currentOptionsFragment;

                        break;
                    }
                }

                break;
            }

            // Types 1, 2 and any other value land here; getCount limits which positions are asked
            // for, for example only body and attachments for type 1 and four pages for type 2.
            default:
            {
                switch ( position )
                {
                    case 0:
                    {
                        _currentBodyFragment = new BodyFragment();
                        // The body page is a comment only for type 1; the call-for flag is false
                        // for every type reaching this branch.
                        _currentBodyFragment.isComment( _messageType == 1 );
                        _currentBodyFragment.isCallFor( _messageType == 3 || _messageType == 4 );

                        if ( _bodyChangeListener != null )
                        {
                            _currentBodyFragment.setFragmentChangeListener( _bodyChangeListener );
                        }

                        if ( _bodyCreatedListener != null )
                        {
                            _currentBodyFragment.setFragmentCreatedListener( _bodyCreatedListener );
                        }

                        item = _currentBodyFragment;

                        break;
                    }

                    case 1:
                    {
                        _currentAttachmentsFragment = new AttachmentsFragment();

                        if ( _attachmentsChangeListener != null )
                        {
                            _currentAttachmentsFragment.setFragmentChangeListener( _attachmentsChangeListener );
                        }

                        if ( _attachmentsCreatedListener != null )
                        {
                            _currentAttachmentsFragment.setFragmentCreatedListener( _attachmentsCreatedListener );
                        }

                        item = _currentAttachmentsFragment;

                        break;
                    }

                    case 2:
                    {
                        _currentLabelsFragment = new LabelsFragment();

                        if ( _labelsChangeListener != null )
                        {
                            _currentLabelsFragment.setFragmentChangeListener( _labelsChangeListener );
                        }

                        if ( _labelsCreatedListener != null )
                        {
                            _currentLabelsFragment.setFragmentCreatedListener( _labelsCreatedListener );
                        }
                        item = _currentLabelsFragment;

                        break;
                    }

                    default:
                    {
                        _currentOptionsFragment = new OptionsFragment();

                        if ( _optionsCreatedListener != null )
                        {
                            _currentOptionsFragment.setFragmentCreatedListener( _optionsCreatedListener );
                        }

                        // Editing mode is on only for type 2; for type 2 this page sits at
                        // position 3.
                        _currentOptionsFragment.setEditing( _messageType == 2 );
                        item = _currentOptionsFragment;

                        break;
                    }
                }

                break;
            }
        }

        return item;
    }

    @Override
    public Object instantiateItem( ViewGroup container, int position )
    {
        // The base class reuses a fragment already held by the fragment manager for this position
        // and calls getItem only when none exists, so the result may be a new page or one restored
        // from earlier.
        Fragment retval = (Fragment) super.instantiateItem( container, position );

        // Re-captures the page reference on every instantiation, so references set by getItem are
        // kept and pages restored without getItem are tracked again.
        switch ( _messageType )
        {
            case 0:
            {
                switch ( position )
                {
                    case 0:
                    {
                        // The cast relies on getItem having put a BodyFragment at position 0 for
                        // this type.
                        _currentBodyFragment = (BodyFragment) retval;
                        // The comment flag and change listener are reapplied here, but not the
                        // call-for flag or the creation listener, which only getItem sets.
                        _currentBodyFragment.isComment( false );

                        if ( _bodyChangeListener != null )
                        {
                            _currentBodyFragment.setFragmentChangeListener( _bodyChangeListener );
                        }

                        break;
                    }

                    case 1:
                    {
                        _currentAttachmentsFragment = (AttachmentsFragment) retval;

                        if ( _attachmentsChangeListener != null )
                        {
                            _currentAttachmentsFragment.setFragmentChangeListener( _attachmentsChangeListener );
                        }

                        break;
                    }

                    case 2:
                    {
                        _currentLabelsFragment = (LabelsFragment) retval;

                        if ( _labelsChangeListener != null )
                        {
                            _currentLabelsFragment.setFragmentChangeListener( _labelsChangeListener );
                        }

                        break;
                    }

                    case 3:
                    {
                        // Type 0 adds no flag call here; the targets mode for this page comes only
                        // from getItem.
                        _currentTargetsFragment = (TargetsFragment) retval;
                        break;
                    }

                    case 4:
                    {
                        _currentOptionsFragment = (OptionsFragment) retval;
                        break;
                    }
                }

                break;
            }

            case 3:
            case 4:
            {
                switch ( position )
                {
                    case 0:
                    {
                        _currentBodyFragment = (BodyFragment) retval;
                        _currentBodyFragment.isComment( false );

                        if ( _bodyChangeListener != null )
                        {
                            _currentBodyFragment.setFragmentChangeListener( _bodyChangeListener );
                        }

                        break;
                    }

                    case 1:
                    {
                        _currentAttachmentsFragment = (AttachmentsFragment) retval;

                        if ( _attachmentsChangeListener != null )
                        {
                            _currentAttachmentsFragment.setFragmentChangeListener( _attachmentsChangeListener );
                        }

                        break;
                    }

                    case 2:
                    {
                        _currentLabelsFragment = (LabelsFragment) retval;

                        if ( _labelsChangeListener != null )
                        {
                            _currentLabelsFragment.setFragmentChangeListener( _labelsChangeListener );
                        }

                        break;
                    }

                    case 3:
                    {
                        _currentTargetsFragment = (TargetsFragment) retval;
                        // Reapplies the targets mode for a restored page, matching what getItem
                        // sets for new ones.
                        _currentTargetsFragment.setIsMembers( false );

                        break;
                    }

                    case 4:
                    {
                        _currentMembersFragment = (TargetsFragment) retval;
                        // Setting the flag here is what puts position 4 into members mode for both
                        // new and restored pages.
                        _currentMembersFragment.setIsMembers( true );
                        break;
                    }

                    case 5:
                    {
                        _currentOptionsFragment = (OptionsFragment) retval;
                        break;
                    }

                }

                break;
            }

            default:
            {
                switch ( position )
                {
                    case 0:
                    {
                        _currentBodyFragment = (BodyFragment) retval;
                        _currentBodyFragment.isComment( _messageType == 1 );

                        if ( _bodyChangeListener != null )
                        {
                            _currentBodyFragment.setFragmentChangeListener( _bodyChangeListener );
                        }

                        break;
                    }

                    case 1:
                    {
                        _currentAttachmentsFragment = (AttachmentsFragment) retval;

                        if ( _attachmentsChangeListener != null )
                        {
                            _currentAttachmentsFragment.setFragmentChangeListener( _attachmentsChangeListener );
                        }

                        break;
                    }

                    case 2:
                    {
                        _currentLabelsFragment = (LabelsFragment) retval;

                        if ( _labelsChangeListener != null )
                        {
                            _currentLabelsFragment.setFragmentChangeListener( _labelsChangeListener );
                        }

                        break;
                    }

                    case 3:
                    {
                        // Only the options reference is restored here; its editing flag for type 2
                        // is set in getItem alone.
                        _currentOptionsFragment = (OptionsFragment) retval;
                        break;
                    }

                }

                break;
            }
        }

        return retval;
    }

    @Override
    public void destroyItem( ViewGroup container, int position, Object object )
    {
        // Clears the reference for the page leaving the pager so the forwarding getters return
        // null and setters do nothing while it is gone.
        switch ( _messageType )
        {
            case 0:
            {
                switch ( position )
                {
                    case 0:
                    {
                        _currentBodyFragment = null;
                        break;
                    }

                    case 1:
                    {
                        _currentAttachmentsFragment = null;
                        break;
                    }

                    case 2:
                    {
                        _currentLabelsFragment = null;
                        break;
                    }

                    case 3:
                    {
                        _currentTargetsFragment = null;
                        break;
                    }

                    case 4:
                    {
                        _currentOptionsFragment = null;
                        break;
                    }
                }

                break;
            }

            case 3:
            case 4:
            {
                switch ( position )
                {
                    case 0:
                    {
                        _currentBodyFragment = null;
                        break;
                    }

                    case 1:
                    {
                        _currentAttachmentsFragment = null;
                        break;
                    }

                    case 2:
                    {
                        _currentLabelsFragment = null;
                        break;
                    }

                    case 3:
                    {
                        _currentTargetsFragment = null;
                        break;
                    }

                    case 4:
                    {
                        _currentMembersFragment = null;
                        break;
                    }

                    case 5:
                    {
                        _currentOptionsFragment = null;
                        break;
                    }
                }

                break;
            }

            default:
            {
                switch ( position )
                {
                    case 0:
                    {
                        _currentBodyFragment = null;
                        break;
                    }

                    case 1:
                    {
                        _currentAttachmentsFragment = null;
                        break;
                    }

                    case 2:
                    {
                        _currentLabelsFragment = null;
                        break;
                    }

                    case 3:
                    {
                        _currentOptionsFragment = null;
                        break;
                    }
                }

                break;
            }
        }


        // The base class detaches the fragment rather than removing it, so instantiateItem can
        // later find and reattach it.
        super.destroyItem( container, position, object );
    }

    @Override
    public int getCount()
    {
        // Types 0 to 4 give 5, 2, 4, 6 and 6 pages; any other type keeps the initial 0 and the
        // pager shows no pages.
        int retval = 0;

        switch ( _messageType )
        {
            case 0:
            {
                retval = 5;
                break;
            }

            case 1:
            {
                retval = 2;
                break;
            }

            case 2:
            {
                retval = 4;
                break;
            }

            case 3:
            case 4:
            {
                retval = 6;
                break;
            }
        }

        return retval;
    }

    /**
     * Each position gets an empty title, so no tab text comes from the adapter.
     */
    @Override
    public CharSequence getPageTitle( int position )
    {
        return "";
    }

    /**
     * Merges two creation listeners while tolerating null: if either is null the other is returned
     * as is, and if both are null the result is null, which getItem treats as no listener. For
     * example options set, workflow null and escalation set gives the options listener first, then
     * a merge of options and escalation.
     */
    private static OnFragmentCreatedListener combineCreatedListeners( final OnFragmentCreatedListener first,
                                                                      final OnFragmentCreatedListener second )
    {
        if ( first == null )
        {
            return second;
        }

        if ( second == null )
        {
            return first;
        }

        // The merged listener calls first, then second, with the same fragment, so nested merges
        // fire in the order the arguments were given.
        return new OnFragmentCreatedListener()
        {
            @Override
            public void onCreated( Fragment frag )
            {
                first.onCreated( frag );
                second.onCreated( frag );
            }
        };
    }

    /**
     * Change listeners exist only for the body, attachments and labels pages; they are set by
     * setListeners and applied both in getItem and instantiateItem.
     */
    private FragmentChangeListener _bodyChangeListener;
    private OnFragmentCreatedListener _bodyCreatedListener;

    private FragmentChangeListener _attachmentsChangeListener;
    private OnFragmentCreatedListener _attachmentsCreatedListener;

    private FragmentChangeListener _labelsChangeListener;
    private OnFragmentCreatedListener _labelsCreatedListener;

    /**
     * Creation listeners are only read in getItem; the workflow and escalation ones are merged
     * into the options page listener for types 3 and 4 only.
     */
    private OnFragmentCreatedListener _optionsCreatedListener;
    private OnFragmentCreatedListener _workflowCreatedListener;
    private OnFragmentCreatedListener _escalationRuleCreatedListener;
    private OnFragmentCreatedListener _membersCreatedListener;
    private OnFragmentCreatedListener _targetsCreatedListener;

    /**
     * References to the currently instantiated pages, set in getItem and instantiateItem and
     * cleared in destroyItem; null means the page is not live.
     */
    private BodyFragment _currentBodyFragment;
    private AttachmentsFragment _currentAttachmentsFragment;
    private LabelsFragment _currentLabelsFragment;
    private OptionsFragment _currentOptionsFragment;
    private TargetsFragment _currentTargetsFragment;
    /**
     * A second TargetsFragment reference for the members page, told apart from the targets page
     * only by its members flag.
     */
    private TargetsFragment _currentMembersFragment;

    /**
     * Selects the page layout in every switch of this class.
     */
    private int _messageType;

    /**
     * Called by a page once it has been created, receiving that page; set on pages only when
     * getItem builds them.
     */
    public interface OnFragmentCreatedListener
    {
        void onCreated( Fragment frag );
    }
}
