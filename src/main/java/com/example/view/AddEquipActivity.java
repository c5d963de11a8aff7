/*
 * Lets the user register a device by ID and name. The add button parses the ID, builds an
 * EquipBean, saves it through MainActivity's shared database, asks MainActivity to refresh its
 * list and log in, and then closes the screen. The other buttons close the screen or toggle
 * whether the password field is masked. Every click is first filtered through
 * ClickUtils.isFastDoubleClick.
 */
package com.example.view;

import DalneZa.smartwifi.R;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.example.bean.EquipBean;
import com.example.command.ClickUtils;

public class AddEquipActivity extends Activity {
	
	private ImageButton ib_add;
	private ImageButton ib_return;
	private ImageButton ib_showpwd;
	private EditText et_id;
	private EditText et_name;
	private EditText et_pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.addequip);	
		findView();
		ib_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!ClickUtils.isFastDoubleClick()){
				AddEquipActivity.this.finish();
				}
			}
		});
		ib_showpwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!ClickUtils.isFastDoubleClick()){
				// The comparison is exact, so only a field whose input type is just the
				// visible-password variation is masked again. Any other type, including the masked
				// class-plus-variation value set below, is switched to visible.
				if(et_pwd.getInputType()==InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD){
					et_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
				}else{
					et_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
				}	
			}
			
		});
		ib_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!ClickUtils.isFastDoubleClick()){
				// The ID field is parsed as a long; an empty or non-numeric ID is refused. The entry
				// is stored with type 1, the type CategoryActivity opens as a switch.
				long devid;
				try{
					// Long.valueOf also rejects surrounding spaces and values beyond the long
					// range, but it accepts a leading sign, so "-5" is stored as UID -5.
					devid=Long.valueOf(et_id.getText().toString());
				}catch(NumberFormatException e){
					Toast.makeText(getApplicationContext(),"请输入正确的ID",Toast.LENGTH_SHORT).show();
					return;
				}
				String name=et_name.getText().toString();
				EquipBean eb=new EquipBean();
				eb.setUID(devid);
				eb.setType(1);
				// A blank name falls back to a fixed default name. The name is not trimmed, so a
				// name of only spaces is kept as given.
				if(!name.isEmpty()){
					eb.setName(name);
				}else{
					eb.setName("新插座");
				}
				MainActivity.db.insertEquipByConfig(eb);
				MainActivity.EquiplistSetChanged();
				MainActivity.login();
				Toast.makeText(getApplicationContext(),"添加成功",Toast.LENGTH_SHORT).show();
				AddEquipActivity.this.finish();
				}
			}
		});
		super.onCreate(savedInstanceState);
	}
	private void findView(){
		et_id=(EditText)findViewById(R.id.addequip_id_input);
		et_name=(EditText)findViewById(R.id.addequip_name_input);
		et_pwd=(EditText)findViewById(R.id.addequip_pwd_input);
		ib_return=(ImageButton)findViewById(R.id.addequip_return);
		ib_showpwd=(ImageButton)findViewById(R.id.addequip_showpwd);
		ib_add=(ImageButton)findViewById(R.id.addequip_add);
	}

}
