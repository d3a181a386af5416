/*
 * Custom view that shows one centred label reading "Made with", a coloured icon and "in B4X",
 * filling its base panel. _initialize stores the owner and name. _designercreateview wraps the
 * base panel, keeps the panel's original tag, points the panel's tag at this object and adds the
 * styled label. _base_resize later stretches the view at index 0 to new sizes.
 */
package com.welvivex.dlock;

import android.view.View;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.constants.TypefaceWrapper;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.CSBuilder;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.collections.Map;

import b4a.example.dateutils;

import java.lang.reflect.Method;
import java.util.HashMap;

public class madewithlove extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    private static HashMap<String, Method> htSubs;
    public Common __c = null;
    public String _name = "";
    public Object _owner = null;
    public B4XViewWrapper _rootview = null;
    public B4XViewWrapper.XUI _xui = null;
    public Object _tag = null;
    public dateutils _dateutils = null;
    public main _main = null;
    public lockinit _lockinit = null;
    public gwlist _gwlist = null;
    public login _login = null;
    public comfuncs _comfuncs = null;
    public checkin _checkin = null;
    public about _about = null;
    public calendario _calendario = null;
    public crypdecryp _crypdecryp = null;
    public invalidatecards _invalidatecards = null;
    public issuecards _issuecards = null;
    public reboot _reboot = null;
    public starter _starter = null;
    public superpassservice _superpassservice = null;
    public traductor _traductor = null;
    public transferlocks _transferlocks = null;
    public updatectmpass _updatectmpass = null;
    public usuarios _usuarios = null;
    public httputils2service _httputils2service = null;
    public xuiviewsutils _xuiviewsutils = null;

    private void innerInitialize(BA ba) throws Exception {
        if (this.ba == null) {
            this.ba = new BA(ba, this, htSubs, "com.welvivex.dlock.madewithlove");
            if (htSubs == null) {
                this.ba.loadHtSubs(getClass());
                htSubs = this.ba.htSubs;
            }
        }
        if (BA.isShellModeRuntimeCheck(this.ba)) {
            getClass().getMethod("_class_globals", madewithlove.class).invoke(this, new Object[]{null});
        } else {
            this.ba.raiseEvent2(null, true, "class_globals", false);
        }
    }

    /**
     * Resizes the view at index 0 of the root at once, with a duration of 0 and its origin at 0,0.
     * That view is the label added in _designercreateview when the base panel starts with no
     * children.
     */
    public String _base_resize(double width, double height) throws Exception {
        _rootview.GetView(0)
                .SetLayoutAnimated(0, 0, 0, (int) width, (int) height);
        return "";
    }

    /**
     * _owner and _tag hold plain placeholder Objects until _initialize and _designercreateview
     * replace them.
     */
    public String _class_globals() throws Exception {
        _name = "";
        _owner = new Object();
        _rootview = new B4XViewWrapper();
        _xui = new B4XViewWrapper.XUI();
        _tag = new Object();
        return "";
    }

    public String _designercreateview(Object base, LabelWrapper label, Map props) throws Exception {
        // The panel's old tag is saved in _tag before the next line replaces it with this
        // instance, so the class can be reached from its panel.
        _tag = (_rootview = (B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(),
                base)).getTag();
        _rootview.setTag(this);
        B4XViewWrapper textView = (B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(),
                label.getObject());
        CSBuilder builder = new CSBuilder();
        // Typeface and Color each open a style span. The two Pop calls close them after the glyph,
        // so " in B4X" keeps the label's default font and colour, and PopAll ends any span still
        // open.
        builder.Initialize().Append(BA.ObjectToCharSequence("Made with "));
        // Red heart glyph from FontAwesome between the two text parts
        builder.Typeface(TypefaceWrapper.getFONTAWESOME()).Color(Common.Colors.Red)
                .Append(BA.ObjectToCharSequence(Common.Chr(61444))).Pop().Pop()
                .Append(BA.ObjectToCharSequence(" in B4X")).PopAll();
        textView.setText(BA.ObjectToCharSequence(builder.getObject()));
        textView.SetTextAlignment("CENTER", "CENTER");
        // The label is placed at 0,0 with the root's current width and height, so it fills the
        // panel until _base_resize changes its size.
        _rootview.AddView((View) textView.getObject(), 0, 0,
                _rootview.getWidth(),
                _rootview.getHeight());
        return "";
    }

    /**
     * Stores the owner and name only; the visible content is built in _designercreateview.
     */
    public String _initialize(BA ba, Object owner, String name) throws Exception {
        innerInitialize(ba);
        _name = name;
        _owner = owner;
        return "";
    }

    @Override
    public Object callSub(String method, Object sender, Object[] args) throws Exception {
        // No sub names are dispatched here; each call records the sender and returns SubNotFound.
        BA.senderHolder.set(sender);
        return BA.SubDelegator.SubNotFound;
    }
}
